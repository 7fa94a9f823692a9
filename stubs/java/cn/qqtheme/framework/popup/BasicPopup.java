// Stand-in for AndroidPicker (cn.qqtheme.framework): a bottom dialog holding the content view made once on first show.
package cn.qqtheme.framework.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BasicPopup<V extends View> {
    protected Activity activity;
    protected int screenWidthPixels;
    private Dialog dialog;

    public BasicPopup(Activity activity) {
        this.activity = activity;
        screenWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    protected abstract V makeContentView();

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(makeContentView());
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
