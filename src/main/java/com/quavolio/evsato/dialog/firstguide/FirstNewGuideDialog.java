/*
 * Shows a cancelable, dimmed, three-page guide in a ViewPager with previous/next arrows, a link
 * button and a "do not open" checkbox. onCreate reads the language code once and passes it to
 * initViews and the inner GuidePagerAdapter, and both swap in Korean images when the code is "ko".
 * The pager's page listener keeps currentPage in step and calls updateNavButtons, which hides
 * whichever arrow would step outside pages 0..PAGE_COUNT-1. Clicking the checkbox stores the
 * boolean preference "firstNewGuideNotView" as true and closes the dialog.
 */
package com.quavolio.evsato.dialog.firstguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.PreferencesUtil;

public class FirstNewGuideDialog extends Dialog {
    // Dialog data
    private Activity activity;
    /**
     * Bounds both the adapter's page count and the arrow logic; a new page also needs its own case
     * in instantiateItem, or the default branch shows page 0's layout.
     */
    private static final int PAGE_COUNT = 3;

    // Views
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private CheckBox doNotOpenCheck;
    private Button linkButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    public FirstNewGuideDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
    }

    private void attachContext(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key closes the guide without storing the "do not open" preference.
        setCancelable(true);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_first_guide_main);

        // Read once; a language change while the dialog is open is not reflected.
        String languageCode = AppUtils.getLanguageCode(activity);
        initViews(languageCode);

        // onPageSelected does not fire for the initial page, so the arrows for page 0 are set
        // here; this must follow initViews, which assigns prevButton and nextButton.
        updateNavButtons(0);
    }

    private void initViews(final String languageCode) {
        viewPager = (ViewPager)findViewById(R.id.guide_view_pager);
        pagerAdapter = new GuidePagerAdapter(activity, languageCode);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The only place currentPage changes, so the arrow handlers always step from the
                // page the pager reports.
                currentPage = position;
                updateNavButtons(position);
            }
        });

        prevButton = (ImageButton) findViewById(R.id.first_guide_prev_btn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redundant with the hidden arrow on page 0, but it keeps setCurrentItem from
                // receiving -1.
                if (currentPage > 0) viewPager.setCurrentItem(currentPage-1);
            }
        });
        nextButton = (ImageButton) findViewById(R.id.first_guide_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With PAGE_COUNT 3 the last reachable page is 2.
                if (currentPage < PAGE_COUNT-1) viewPager.setCurrentItem(currentPage+1);
            }
        });

        linkButton = (Button)findViewById(R.id.first_guide_link_btn);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target URL comes from a string resource, so it can differ per locale.
                openLink(activity.getString(R.string.first_new_guide_link));
            }
        });

		// Korean uses its own background drawable for the link button.
		if (languageCode.equals("ko"))
		{
			linkButton.setBackgroundResource(R.drawable.first_guide_kor_link);
		}
        doNotOpenCheck = (CheckBox)findViewById(R.id.first_guide_do_not_open_check);
        // Any click stores true and dismisses; the box's own checked state is never read.
        doNotOpenCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.setPreferencesBool(activity, "firstNewGuideNotView", true);
                dismiss();
            }
        });
    }

    /**
     * Opens the link in another app through ACTION_VIEW, started from the activity rather than the
     * dialog.
     */
    private void openLink(String link) {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Starts at 0, matching the pager's initial item.
     */
    private int currentPage;

    /**
     * Position 0 hides prev, 1 shows both, 2 hides next; INVISIBLE keeps the layout space so the
     * arrows don't shift.
     */
    private void updateNavButtons(int position) {
        if (position == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (position > 0 && position < PAGE_COUNT-1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds each guide page on demand from its own layout, choosing the image by language code.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private String languageCode;

        public GuidePagerAdapter(Context context, String languageCode) {
            inflater = LayoutInflater.from(context);
            this.languageCode = languageCode;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v;
            switch (position) {
                // Any position outside 1 and 2 falls through to page 0's layout.
                default:
                case 0: {
                    v = inflater.inflate(R.layout.dialog_first_guide_01, null);
					if (languageCode.equals("ko"))
					{
						ImageView img = (ImageView)v.findViewById(R.id.first_guide_img);
						img.setImageResource(R.drawable.first_guide_kor_01);
					}
                }   break;

                case 1: {
                    v = inflater.inflate(R.layout.dialog_first_guide_02, null);
					if (languageCode.equals("ko"))
					{
						ImageView img = (ImageView)v.findViewById(R.id.first_guide_img);
						img.setImageResource(R.drawable.first_guide_kor_02);
					}
                }   break;

                case 2: {
                    v = inflater.inflate(R.layout.dialog_first_guide_03, null);
					if (languageCode.equals("ko"))
					{
						ImageView img = (ImageView)v.findViewById(R.id.first_guide_img);
						img.setImageResource(R.drawable.first_guide_kor_03);
					}
                }   break;
            }
            // The returned view doubles as the page key object, which isViewFromObject matches by
            // identity.
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added and returned as this page's object.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    } // end of GuidePagerAdapter
}
