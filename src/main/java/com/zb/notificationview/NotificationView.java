/*
 * Builds and attaches a full-width floating window showing the app icon and name, a message, a
 * type icon and a play button. The constructor calls Create first, which adds the window, and then
 * fills in its views. theme picks row 0 or 1 of the drawable tables for the background and button
 * art, and type picks the message icon at index type - 1. Callers keep rootView so they can later
 * remove it from the WindowManager.
 */
package com.zb.notificationview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationView {

    /**
     * Message icons for theme 0, indexed by type - 1: types 1 and 2 share the word icon, and type
     * 3 uses the daily-reward icon.
     */
    private int[] spaceImgIconIds = {
            R.drawable.ic_notification_word,
            R.drawable.ic_notification_word,
            R.drawable.ic_notification_daily_reward,
    };

    private int[] woodImgIconIds = {
            R.drawable.ic_notification_word_wood,
            R.drawable.ic_notification_word_wood,
            R.drawable.ic_notification_daily_reward,
    };

    /**
     * Filled in the constructor: row 0 holds the theme-0 icons and row 1 the theme-1 icons.
     */
    public int[][] imgIconIds = new int[2][];
    public View rootView;

    /**
     * For each theme, index 0 is the window background and index 1 is the play button background.
     */
    private int[] spaceThemeImgIconIds = {
            R.drawable.bg_notification,
            R.drawable.ic_play,
    };

    private int[] woodThemeImgIconIds = {
            R.drawable.bg_notification_wood,
            R.drawable.ic_play_wood,
    };
    private int[][] themeIconIds = new int[2][];

    /**
     * The overlay is attached by Create before any content is set. clickCloseListener receives
     * clicks from both the close and play buttons.
     */
    public NotificationView(Context context, int type, String message, String play, int theme, View.OnClickListener clickCloseListener) {
        rootView = Create(context);
        imgIconIds[0] = spaceImgIconIds;
        imgIconIds[1] = woodImgIconIds;
        themeIconIds[0] = spaceThemeImgIconIds;
        themeIconIds[1] = woodThemeImgIconIds;
        // set icon
        try {
            // If the package is not found, only the app icon is skipped; the rest of the view is
            // still filled in.
            PackageManager pm = context.getPackageManager();
            Drawable drawable = pm.getApplicationIcon(context.getPackageName());
            ImageView imgAppView = rootView.findViewById(R.id.img_app_icon);
            imgAppView.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button btnPlay = rootView.findViewById(R.id.btn_play);

        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        String title = getApplicationName(context);
        tvTitle.setText(title);
        btnPlay.setText(play);
        // Theme 0 uses one fixed label colour; every other theme uses white.
        btnPlay.setTextColor(Color.parseColor(theme==0?"#631A91":"#ffffff"));
        btnPlay.setBackgroundResource(themeIconIds[theme][1]);
        btnPlay.setOnClickListener(clickCloseListener);

        rootView.setBackgroundResource(themeIconIds[theme][0]);
        View closeBtn = rootView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(clickCloseListener);
        TextView tvMessage = rootView.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        ImageView imgIcon = rootView.findViewById(R.id.img_message);
        // For example, theme 1 with type 3 selects woodImgIconIds[2].
        imgIcon.setBackgroundResource(imgIconIds[theme][type - 1]);
    }

    /**
     * Returns "???" when the context has no ApplicationInfo; otherwise it returns the package
     * manager's label for the app.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "???");
        return applicationName;
    }

    /**
     * Inflates the layout with no parent, adds it as an overlay window at the top-left, and makes
     * it draggable. The height uses the system display density, so 200 at density 2.75 gives
     * 550px.
     */
    public View Create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.layout_notification_dialog, null);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int height = (int) (dm.density * 200);
        //创建WindowManager.LayoutParams对象用于设置要创建的窗口的相关参数
        WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                //窗口的宽度为全屏宽度
                height,
                //窗口的高度执行设置的值

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                //窗口的类型为 TYPE_APPLICATION_OVERLAY（Android 8.0 以下为 TYPE_TOAST）

                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                //FLAG_NOT_FOCUSABLE 不可聚焦

                PixelFormat.TRANSLUCENT
                //窗口背景为透明
        );

        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //设置对齐方式为左上方对齐
        mWindowLayoutParams.x = 0;
        // With top-left gravity these are offsets from the screen's corner, and DragUtil later
        // adds finger deltas to them.
        mWindowLayoutParams.y = 0;

        //创建一个可以在窗口中添加布局的WindowManager引用
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //将待添加的布局View添加到窗口当中
        mWindowManager.addView(root, mWindowLayoutParams);

        //给 root 设置拖动监听
        DragUtil.drag(root);
        return root;
    }
}
