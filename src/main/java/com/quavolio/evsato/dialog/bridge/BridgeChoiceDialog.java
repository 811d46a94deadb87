/*
 * Shows a dimmed list of bridges and reports one checked item to IBridgeChoiceDialogCallback.
 * onCreate sizes the list container and binds a BridgeChoiceAdapter over items; setData and
 * addData later replace or extend the list and resize the container. Confirm hands the first
 * checked item to onSelectedValue and dismisses, or warns and stays open when none is checked. The
 * close icon reports onCancel and then dismisses. Both buttons share one debounce timestamp.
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

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.BridgeChoiceAdapter;
import com.quavolio.evsato.adapter.BridgeChoiceItem;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;

import java.util.List;

/**
 * @className : BridgeChoiceDialog
 */
public class BridgeChoiceDialog extends Dialog {

  /**
   * 호출한 액티비티
   */
  private Activity activity;

  /**
   * 브릿지 목록 리스트
   */
  private List<BridgeChoiceItem> items;

  /**
   * 브릿지 목록 뷰
   */
  private BridgeChoiceAdapter adapter;

  /**
   * 콜백함수
   */
  private IBridgeChoiceDialogCallback callback;

  /**
   * 리스트뷰
   */
  private ListView listView;

  /**
   * 버튼 중복클릭 방지용
   */
  private long lastClickTime = 0;

  /**
   * X버튼 클릭 리스너
   */
  private View.OnClickListener cancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Taps within 1000 ms of the last accepted tap on either button are dropped, since both
      // listeners share lastClickTime; e.g. a close tap 400 ms after confirm is ignored.
      if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();

      // Unlike the password prompt, onCancel runs here before dismiss.
      if (callback != null) {
        callback.onCancel();
      }
      dismiss();
    }
  };

  /**
   * 확인버튼 클릭 리스너
   */
  private View.OnClickListener confirmClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();

      boolean isChoice = false;
      // Only the first checked item in list order is reported; the loop stops there even if others
      // are checked.
      for (BridgeChoiceItem item : items) {
        if (item.isChecked()) {
          isChoice = true;
          if (callback != null) {
            callback.onSelectedValue(item);
          }
          break;
        }
      }

      if (!isChoice) {
        // With nothing checked the dialog stays open, but the timestamp was already updated, so
        // the next tap must wait a second.
        showNotSelectedMessage(activity);
      } else {
        dismiss();
      }
    }
  };

  /**
   * 콜백함수 등록용
   */
  public interface IBridgeChoiceDialogCallback {

    void onCancel();

    void onSelectedValue(BridgeChoiceItem item);
  }

  /**
   * 콜백지점 등록
   *
   * @param callback 콜백함수
   */
  public void setCallback(IBridgeChoiceDialogCallback callback) {
    this.callback = callback;
  }

  /**
   * 생성자
   *
   * @param activity 호출한 액티비티
   * @param items    브릿지 정보 리스트
   */
  public BridgeChoiceDialog(Activity activity, List<BridgeChoiceItem> items) {
    // items is held by reference and must be non-null, because calculateListHeight and the confirm
    // loop read it directly.
    super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    this.activity = activity;
    this.items = items;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.8f;
    getWindow().setAttributes(params);

    this.setContentView(R.layout.dialog_bridge_device_choice);

    ImageButton close_icon = (ImageButton) findViewById(R.id.popup_close_icon);
    close_icon.setOnClickListener(cancelClickListener);
    Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
    confirmButton.setOnClickListener(confirmClickListener);

    // 브릿지 목록 리스트 출력
    updateListHeight();
    // updateListHeight above needs only items.size(), so it can run before the adapter is bound.
    adapter = new BridgeChoiceAdapter(activity, R.layout.dialog_bridge_device_choice_item, items);
    listView = (ListView) findViewById(R.id.list_view);
    listView.setAdapter(adapter);
  }

  /**
   * adapter is created in onCreate, so setData and addData require the dialog to have been shown
   * first; each resizes the container for the new count.
   */
  public void setData(List<BridgeChoiceItem> items) {
    this.items = items;
    adapter.setItems(items);
    adapter.notifyDataSetChanged();
    updateListHeight();
  }

  public void addData(BridgeChoiceItem item) {
    // The item is appended to this.items, which drives the height and the confirm loop, and is
    // also handed to the adapter for display.
    this.items.add(item);
    adapter.addItem(item);
    adapter.notifyDataSetChanged();
    updateListHeight();
  }

  /**
   * 아이템 높이 변경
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

    // The container shows at most four 46 dp rows; e.g. if pxFromDp returns 92.0 for 46 dp, 2
    // items give 184 px, 7 items give 368 px, and an empty list gives 0.
    if (items.size() > 4) {
      height = Math.round(4 * AppUtils.pxFromDp(getContext(), 46));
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
    String value = activity.getString(R.string.dialog_bridge_not_choice_msg);
    BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, value, null);
  }
}
