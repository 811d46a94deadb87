/*
 * Shows a dimmed multi-select list of doors and passes every checked item to
 * IBridgeDoorLinkChoiceCallback. onCreate fills the list layout with its own title, sizes the
 * container to at most three rows, and binds a BridgeDoorChoiceAdapter over items. Confirm
 * collects the checked items in list order and dismisses, or warns and stays open when none is
 * checked. The close icon only dismisses and invokes no callback. Both buttons share one debounce
 * timestamp.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.BridgeDoorChoiceAdapter;
import com.quavolio.evsato.adapter.BridgeDoorChoiceItem;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @className : BridgeDoorLinkChoiceDialog
 */
public class BridgeDoorLinkChoiceDialog extends Dialog {

  /**
   * 호출한 액티비티
   */
  private Activity activity;

  /**
   * 선택목록 리스트
   */
  private List<BridgeDoorChoiceItem> items;

  /**
   * 콜백함수
   */
  private IBridgeDoorLinkChoiceCallback callback;

  /**
   * 버튼 중복클릭 방지용
   */
  private long lastClickTime = 0;

  /**
   * X버튼 리스너
   */
  private View.OnClickListener closeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Taps within 1000 ms of the previous accepted tap on either button are dropped;
      // lastClickTime starts at 0, so the first tap passes.
      if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();

      // Closing reports nothing to the callback, so a caller learns of it only through a dismiss
      // listener, if it set one.
      dismiss();
    }
  };

  /**
   * 선택완료 버튼 리스너
   */
  private View.OnClickListener confirmClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();

      boolean isChoice = false;
      // Every checked item is kept in list order; e.g. with items A, B, C and A and C checked,
      // onSelectedValue receives [A, C].
      List<BridgeDoorChoiceItem> selectItems = new ArrayList<>();
      for (BridgeDoorChoiceItem item : items) {
        if (item.getChecked()) {
          isChoice = true;
          selectItems.add(item);
        }
      }

      if (!isChoice) {
        // Nothing is reported and the dialog stays open while no item is checked.
        showNotSelectedMessage(activity);
      } else {
        if (callback != null) {
          callback.onSelectedValue(selectItems);
        }
        dismiss();
      }
    }
  };

  /**
   * 생성자
   *
   * @param activity 호출한 액티비티
   * @param items    도어정보 리스트
   */
  public BridgeDoorLinkChoiceDialog(Activity activity, List<BridgeDoorChoiceItem> items) {
    super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    this.activity = activity;
    // items is held by reference and must be non-null, since both the height and the confirm loop
    // read it.
    this.items = items;
  }

  /**
   * 콜백함수
   *
   * @param callback
   */
  public void setBridgeDoorLinkChoiceCallback(IBridgeDoorLinkChoiceCallback callback) {
    this.callback = callback;
  }

  /**
   * 콜백함수 등록용
   */
  public interface IBridgeDoorLinkChoiceCallback {

    void onSelectedValue(List<BridgeDoorChoiceItem> selectItems);
  }

  /**
   * 브릿지 연동 도어선택 창 열기
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.8f;
    getWindow().setAttributes(params);

    this.setContentView(R.layout.dialog_list_choice);

    // The title text comes from bridge_mgt_connected_door_btn, applied after the layout is
    // inflated.
    TextView title = (TextView) findViewById(R.id.popup_title_txt);
    title.setText(R.string.bridge_mgt_connected_door_btn);

    ImageButton close_icon = (ImageButton) findViewById(R.id.popup_close_icon);
    close_icon.setOnClickListener(closeClickListener);
    Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
    confirmButton.setOnClickListener(confirmClickListener);

    // 리스트 목록 출력
    updateListHeight();
    // The container height set just above depends only on items.size(), so it is computed before
    // this adapter exists.
    BridgeDoorChoiceAdapter adapter = new BridgeDoorChoiceAdapter(activity.getApplicationContext(),
        R.layout.dialog_bridge_door_choice_item, items);
    ListView listView = (ListView) findViewById(R.id.list_view);
    listView.setAdapter(adapter);
  }

  /**
   * 리스트 높이 변경
   */
  private void updateListHeight() {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.list_view_layout);
    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
    layoutParams.height = calculateListHeight();
    layout.setLayoutParams(layoutParams);
    layout.requestLayout();
  }

  /**
   * 리스트 높이 계산
   *
   * @return
   */
  private int calculateListHeight() {
    int height;

    // At most three 46 dp rows are shown; e.g. if pxFromDp returns 92.0, 2 items give 184 px and 5
    // items give 276 px.
    if (items.size() > 3) {
      height = Math.round(3 * AppUtils.pxFromDp(getContext(), 46));
    } else {
      height = Math.round(items.size() * AppUtils.pxFromDp(getContext(), 46));
    }

    return height;
  }

  /**
   * 선택 없음 출력
   *
   * @param activity
   */
  private void showNotSelectedMessage(Activity activity) {
    // Shows the not-selected warning over the dialog, which stays open.
    String value = activity.getString(R.string.bridge_door_connect_not_select_msg);
    BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, value, null);
  }
}
