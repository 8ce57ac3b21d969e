/*
 * Shows a dialog that back presses and outside touches cannot dismiss, stepping through AntiModel
 * notices from the launching intent in one of two themed panels. onCreate binds views, queues the
 * models in pendingModels and picks the panel from the "sdkType" extra. Each submit press passes
 * the next queued model through setLogic to the same panel, sliding the old text out and the new
 * text in. A model with action "2" replaces the queue, turns the submit buttons into exitGame
 * calls and has its fields saved through PrefsHelper on destroy.
 */
package com.obratix.android.dc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.android.data.sdk.api.RemoteConfig;
import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.utils.PrefsHelper;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BSGameAntiIndulegnceActivity extends Activity {
    /*=================================ui element*/
    /**
     * 主题1的 view
     */
    private View themeOneView;

    /**
     * 主题1的标题
     */
    private TextView themeOneTitle;

    /**
     * 主题1的第一段文字
     */
    private TextView themeOneFirstText;

    /**
     * 主题1的第二段文字
     */
    private TextView themeOneSecondText;

    /**
     * 主题1的提交按钮
     */
    private Button themeOneSubmit;

    /**
     * 主题2的 view
     */
    private View themeTwoView;

    /**
     * 主题2的标题
     */
    private TextView themeTwoTitle;

    /**
     * 主题2的第一段文字
     */
    private TextView themeTwoFirstText;

    /**
     * 主题2的第二段文字
     */
    private TextView themeTwoSecondText;

    /**
     * 主题2的提交按钮
     */
    private Button themeTwoSubmit;
    /*=================================*/

    /**
     * 弹出逻辑 1 --> 3
     */
    private final int logicOne = 1;
    /**
     * logicOne sends models to theme two and any other value, such as logicThree, to theme one;
     * each submit button passes the value for its own panel.
     */
    private final int logicThree = 3;

    /**
     * Model currently on screen; the submit listeners check its action to choose between exiting
     * and advancing, and it keeps the last shown model once the queue is empty.
     */
    AntiModel currentModel;
    private List<AntiModel> pendingModels = Collections.synchronizedList(new ArrayList<AntiModel>());

    /**
     * Extras of the latest intent; onNewIntent replaces it, and formatText, chooseInitialLogic and
     * onDestroy read "sdkType" and "antiModle" from whichever is current.
     */
    Bundle bundle;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_dc_antindulgence"));
        context = this;
        bundle = getIntent().getExtras();
        bindViews();
        try {
            // Views are bound first because loadAntiModels may already show an action "2" model;
            // in that case the queue is empty again, so chooseInitialLogic shows nothing more,
            // though an sdkType other than 1 or 3 still finishes.
            loadAntiModels();
            chooseInitialLogic();
        } catch (Throwable e) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关掉的时候保存数据
        try {
            // Rescans the current extras instead of using currentModel; with several action "2"
            // models, the last one's values win since each pass overwrites the same keys.
            AntiModel models = (AntiModel) bundle.getSerializable("antiModle");
            if (models == null) return;
            List<AntiModel> modelList = models.mAntiModelList;
            for (AntiModel model : modelList) {
                if (TextUtils.equals(model.action, "2")) {
                    PrefsHelper.put(context, "u3dTag", "isUserKill");
                    PrefsHelper.put(context, "dc_type", bundle.getInt("sdkType"));
                    PrefsHelper.put(context, "dc_action", model.action);
                    PrefsHelper.put(context, "dc_view", model.view);
                }
            }
        } catch (Throwable e) {
            finish();
            return;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bundle = intent.getExtras();
        // A new intent reaching this running instance either appends its models behind the queued
        // ones or, with an action "2" model, replaces the queue and shows that model at once.
        loadAntiModels();
    }

    private void loadAntiModels() {
        try {
            AntiModel models = (AntiModel) bundle.getSerializable("antiModle");
            if (models == null) return;
            List<AntiModel> modelList = models.mAntiModelList;
            for (AntiModel model : modelList) {
                // An action "2" model takes priority: the queue holds only it, and it is shown at
                // once on the panel setLogic derives from sdkType (1 gives theme two, anything
                // else theme one).
                if (TextUtils.equals(model.action, "2")) {
                    pendingModels.clear();
                    pendingModels.add(model);
                    setLogic(bundle.getInt("sdkType"));
                    return;
                }
            }
            // Without an action "2" model every model is queued in list order and none is shown
            // here.
            pendingModels.addAll(models.mAntiModelList);
        } catch (Throwable e) {
            finish();
            return;
        }
    }

    /**
     * Builds HTML for Html.fromHtml by coloring the segments at odd positions after splitting on
     * '#', with the color chosen by sdkType 1 versus any other value. Example with sdkType 1:
     * "play #2 hours# today" splits into ["play ", "2 hours", " today"] and becomes "play <font
     * color='#23aee5'>2 hours</font> today".
     */
    private String formatText(String text) {
        if (TextUtils.isEmpty(text)) return "";
        StringBuffer sb = new StringBuffer();
        String color = bundle.getInt("sdkType") == 1 ? "<font color='#23aee5'>" : "<font color='#CE7590'>";
        if (text.contains("#")) {
            // 以 # 分隔，奇数段高亮显示
            String[] parts = text.split("#");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                sb.append(i % 2 != 0 ? color + part + "</font>" : part);
            }
        } else {
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * Must run before any showThemeOne or showThemeTwo call, because those methods dereference the
     * view fields assigned here.
     */
    private void bindViews() {
        themeOneView = findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themeone"));
        themeTwoView = findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themetwo"));

        themeOneTitle = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themeone_title_content"));
        themeTwoTitle = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themetwo_title_content"));

        themeOneSubmit = (Button) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_dc_themeone_anti_submit"));
        themeTwoSubmit = (Button) findViewById(ResourceUtil.getResourceId(context, "bagamesdk_dc_themetwo_anti_submit"));

        themeOneFirstText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themeone_anti_firsttext"));
        themeOneSecondText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themeone_anti_secondtext"));

        themeTwoFirstText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themetwo_anti_firsttext"));
        themeTwoSecondText = (TextView) findViewById(ResourceUtil.getResourceId(context, "obratix_dc_themetwo_anti_secondtext"));

        themeOneTitle.setText(getResources().getString(getResources().getIdentifier("obratix_dc_anti_title", "string", getPackageName())));
        themeTwoTitle.setText(getResources().getString(getResources().getIdentifier("obratix_dc_anti_title", "string", getPackageName())));

        themeOneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While an action "2" model is shown, submit leaves the game instead of advancing.
                if (currentModel != null && TextUtils.equals(currentModel.action, "2")) {
                    exitGame();
                    return;
                }
                // With nothing queued the dialog finishes; setLogic below still runs but finds no
                // model, so no new text appears.
                if (pendingModels == null || pendingModels.size() == 0) {
                    finish();
                }
                // logicThree keeps the next model on theme one, the panel this button belongs to.
                setLogic(logicThree);
            }
        });
        themeTwoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentModel != null && TextUtils.equals(currentModel.action, "2")) {
                    exitGame();
                    return;
                }
                if (pendingModels == null || pendingModels.size() == 0) {
                    finish();
                }
                // logicOne keeps the next model on theme two, where this button lives.
                setLogic(logicOne);
            }
        });
    }

    /**
     * Back is ignored, so only the submit buttons close the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nth.
    }

    // 消费窗口外的按下事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This flag only tests for a press-down; isTouchOutside does the position check.
        boolean isTouchOutside = event.getAction() == MotionEvent.ACTION_DOWN;
        if (isTouchOutside && isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Points inside the decor view's bounds, widened on each side by the window touch slop, count
     * as inside. Example with slop 16 and a 600-pixel-wide decor view: x = -10 is inside, and x =
     * 620 is outside because it exceeds 616.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();

        if (x >= -slop && y >= -slop && x <= (decorView.getWidth() + slop) && y <= (decorView.getHeight() + slop)) {
            return false;
        }
        return true;
    }

    private void exitGame() {
        // When DataCollect holds params and isGameExitDisabled returns true for that app id, the
        // process ends here and the listener path below is never reached.
        if (DataCollect.getInstance() != null && DataCollect.getInstance().dataParamsModel != null
                && RemoteConfig.getInstance().isGameExitDisabled(DataCollect.getInstance().dataParamsModel.getApp_id())) {
            finish();
            System.exit(0);
        }

        // A registered exit listener handles leaving and only this activity closes; without one
        // the process ends.
        if (DataCollect.getInstance() != null && DataCollect.getInstance().mExitListener != null) {
            DataCollect.getInstance().mExitListener.onExit();
            finish();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * A hidden panel gets the new text and slides in from the right. A visible panel first slides
     * left and fades, and the listener then swaps the text and slides it back in, so the text
     * never changes in view.
     */
    private void showThemeOne(final AntiModel model) {
        if (themeOneView.getVisibility() == View.GONE) {
            try {
                themeOneFirstText.setText(Html.fromHtml(formatText(model.view)));
            } catch (Throwable e) {
                finish();
            }
            // setAnimation only attaches the animation; making the view visible triggers the draw
            // that runs it.
            themeOneView.setAnimation(moveToViewLocation());
            themeOneView.setVisibility(View.VISIBLE);
            return;
        }

        AnimationSet animationSet = moveToViewLeft();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view first lets the check below pass, so the slide-in replays with
                // the new text.
                themeOneView.setVisibility(View.GONE);
                try {
                    themeOneFirstText.setText(Html.fromHtml(formatText(model.view)));
                } catch (Throwable e) {
                    finish();
                }
                if (themeOneView.getVisibility() == View.GONE) {
                    themeOneView.setAnimation(moveToViewLocation());
                    themeOneView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        themeOneView.startAnimation(animationSet);
    }

    private void showThemeTwo(final AntiModel model) {
        if (themeTwoView.getVisibility() == View.GONE) {
            try {
                themeTwoFirstText.setText(Html.fromHtml(formatText(model.view)));
            } catch (Throwable e) {
                finish();
            }
            themeTwoView.setAnimation(moveToViewLocation());
            themeTwoView.setVisibility(View.VISIBLE);
            return;
        }
        AnimationSet animationSet = moveToViewLeft();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                themeTwoView.setVisibility(View.GONE);
                try {
                    themeTwoFirstText.setText(Html.fromHtml(formatText(model.view)));
                } catch (Throwable e) {
                    finish();
                }
                if (themeTwoView.getVisibility() == View.GONE) {
                    themeTwoView.setAnimation(moveToViewLocation());
                    themeTwoView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        themeTwoView.startAnimation(animationSet);
    }

    /**
     * sdkType 1 starts on theme two and 3 on theme one; any other value closes the dialog
     * immediately.
     */
    private void chooseInitialLogic() {
        if (bundle.getInt("sdkType") == 1) {
            setLogic(logicOne);
        } else if (bundle.getInt("sdkType") == 3) {
            setLogic(logicThree);
        } else {
            finish();
        }
    }

    /**
     * Shows the head of pendingModels and records it as currentModel. The loop returns right after
     * removing the first element, so modifying the list inside the for-each cannot raise
     * ConcurrentModificationException; an empty queue does nothing.
     */
    private void setLogic(int logic) {
        try {
            if (logic == logicOne) {
                for (AntiModel model : pendingModels) {
                    currentModel = model;
                    showThemeTwo(model);
                    pendingModels.remove(model);
                    return;
                }
            } else {
                for (AntiModel model : pendingModels) {
                    currentModel = model;
                    showThemeOne(model);
                    pendingModels.remove(model);
                    return;
                }
            }
        } catch (Throwable e) {
            finish();
        }
    }

    /**
     * Slide-out: moves the view one full width of itself to the left while fading from half to
     * zero opacity, both over 200 ms.
     */
    public static AnimationSet moveToViewLeft() {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        return set;
    }

    /**
     * Slide-in: starts one own width to the right, fully transparent, and settles in place fully
     * opaque over 200 ms.
     */
    public static AnimationSet moveToViewLocation() {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        return set;
    }


}
