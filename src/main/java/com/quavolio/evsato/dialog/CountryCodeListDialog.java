package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.CountryListAdapter;
import com.quavolio.evsato.adapter.CountryListData;
import com.quavolio.evsato.adapter.CountryListItem;

import java.util.List;

/**
 * 국가코드 선택 팝업화면을 표시한다
 */
public class CountryCodeListDialog extends Dialog {

    /**
     * Called only from confirm, and only when an item is checked.
     */
    public interface ICountryCodeListCallback {
        /**
         * 사용자가 선택한 국가코드 항목을 반환한다.
         * @param nameCode 국가명과 코드
         * @param localNumber 로컬 국가번호
         */
        void onSelectedValue(String nameCode, String localNumber);
    }

    private Activity activity;
    private ICountryCodeListCallback callback;
    private List<CountryListItem> countryList;
    /**
     * Shared by the search and confirm buttons, so the 1000 ms lockout covers both together.
     */
    private long lastClickTime = 0;

    /**
     * 사용자가 닫기 버튼 클릭시 팝업창을 닫는다.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * 사용자가 확인 버튼 클릭시 선택한 국가코드를 전달하고 팝업창을 닫는다.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores taps within 1000 ms of the last accepted search or confirm tap.
            if((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = false;
            // Scans the full list, not the filtered view. Only the first checked item is reported.
            for(CountryListItem item : countryList) {
                if(item.getChecked()) {
                    // The dialog still closes with a null callback, but the selection is lost.
                    if(callback != null) callback.onSelectedValue(item.getNameCode(), item.getLocalNum());
                    checked = true;
                    break;
                }
            }
            // With nothing checked it stays open and shows a warning.
            if(checked) dismiss();
            else showWarningMessage(activity);
        }
    };

    /**
     * 국가코드 팝업창 생성자
     * @param activity 호출 Activity
     * @param callback 사용자가 선택한 값을 받아온다.
     */
    public CountryCodeListDialog(Activity activity, ICountryCodeListCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 국가코드 팝업창 화면을 설정한다.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_popup_country_code_list);

        // 전체 국가 목록을 가져온다.
        CountryListData countryListData = new CountryListData();
        // A new country list is built on every onCreate, so earlier checks do not carry over.
        countryList = countryListData.getCountryList();
        final CountryListAdapter adapter = new CountryListAdapter(activity, R.layout.dialog_popup_country_code_list_item, countryList);

        // 리스트뷰에 Adapter를 설정한다.
        final ListView countryListView = (ListView) findViewById(R.id.country_list);
        countryListView.setAdapter(adapter);

        // 검색버튼 클릭이벤트 설정
        ImageButton searchBtn = (ImageButton) findViewById(R.id.popup_find_icon);
        searchBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares lastClickTime with confirm, so a search right before confirm blocks that
                // confirm for one second.
                if((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // 사용자가 입력한 텍스트를 읽어온다.
                TextView inputText = (TextView) findViewById(R.id.popup_input_text);
                String filterText = inputText.getText().toString();

                // 사용자가 입력한 텍스트로 필터링을 실행한다.
                ((CountryListAdapter) countryListView.getAdapter()).getFilter().filter(filterText);
            }
        });

        // 닫기버튼 클릭이벤트 설정
        ImageButton closeBtn = (ImageButton) findViewById(R.id.popup_close_icon);
        closeBtn.setOnClickListener(closeClickListener);

        // 확인버튼 클릭이벤트 설정
        Button confirmBtn = (Button) findViewById(R.id.popup_confirm_button);
        confirmBtn.setOnClickListener(confirmClickListener);
    }

    /**
     * 선택된 국가가 없을 경우 경고 메세지를 보인다.
     */
    private void showWarningMessage(Activity activity) {
        // The warning dialog is shown on top of this still-open dialog.
        String msg = activity.getString(R.string.dialog_country_warring_msg);
        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, msg, null);
    }

    /**
     * 스크린을 전체 폭으로 사용하기 위해 SystemUI를 감춘다.
     * @param dialog 대상 다이얼로그
     */
    private void hideSystemUi(AppCompatDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
