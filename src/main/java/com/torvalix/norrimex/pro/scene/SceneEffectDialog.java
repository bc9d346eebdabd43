/*
 * Shows a full-width dialog with six effect buttons; CROSSFADE has none. A tap reports the
 * SceneEffect to the listener given to show() and closes the dialog. A long press opens an
 * EffectExplainerDialog for that effect and leaves this dialog open. show() must run before any
 * click, because it sets both dialog and listener.
 */
package com.torvalix.norrimex.pro.scene;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class SceneEffectDialog implements View.OnClickListener, View.OnLongClickListener {

    private BaseHueActivity activity;
    private Dialog dialog;
    private EffectListener listener;

    public SceneEffectDialog(BaseHueActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new Dialog and replaces the listener.
     */
    public void show(EffectListener listener){
        this.listener = listener;

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.animated_scene_effect_selector);
        dialog.findViewById(R.id.fade).setOnClickListener(this);
        dialog.findViewById(R.id.fade).setOnLongClickListener(this);
        dialog.findViewById(R.id.leftRight).setOnClickListener(this);
        dialog.findViewById(R.id.leftRight).setOnLongClickListener(this);
        dialog.findViewById(R.id.moving).setOnClickListener(this);
        dialog.findViewById(R.id.moving).setOnLongClickListener(this);
        dialog.findViewById(R.id.shuffle).setOnClickListener(this);
        dialog.findViewById(R.id.shuffle).setOnLongClickListener(this);
        dialog.findViewById(R.id.blink).setOnClickListener(this);
        dialog.findViewById(R.id.blink).setOnLongClickListener(this);
        dialog.findViewById(R.id.wink).setOnClickListener(this);
        dialog.findViewById(R.id.wink).setOnLongClickListener(this);

        // The width is changed through the window attributes before show(), so the dialog spans
        // the screen width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fade: listener.onEffectSelected(SceneEffect.FADEIN_FADEOUT); break;
            case R.id.leftRight: listener.onEffectSelected(SceneEffect.LEFT_RIGHT_JUMPER); break;
            case R.id.moving: listener.onEffectSelected(SceneEffect.MOVING_LIGHT); break;
            case R.id.shuffle: listener.onEffectSelected(SceneEffect.SHUFFLE); break;
            case R.id.blink: listener.onEffectSelected(SceneEffect.BLINK); break;
            case R.id.wink: listener.onEffectSelected(SceneEffect.WINK); break;
        }
        // Dismisses on every click, including an id the switch does not match, which reports
        // nothing.
        dialog.dismiss();
    }

    @Override
    public boolean onLongClick(View view) {
        // SHUFFLE is what gets explained when the id matches no case.
        SceneEffect effect = SceneEffect.SHUFFLE;
        switch (view.getId()){
            case R.id.fade: effect = SceneEffect.FADEIN_FADEOUT; break;
            case R.id.leftRight: effect = SceneEffect.LEFT_RIGHT_JUMPER; break;
            case R.id.moving: effect = SceneEffect.MOVING_LIGHT; break;
            case R.id.shuffle: effect = SceneEffect.SHUFFLE; break;
            case R.id.blink: effect = SceneEffect.BLINK; break;
            case R.id.wink: effect = SceneEffect.WINK; break;
        }

        EffectExplainerDialog explainer = new EffectExplainerDialog(activity, effect, "effect_chooser");
        explainer.show();

        // Returning true consumes the long press, so on release the view's click
        // listener does not run and the dialog stays open.
        return true;
    }

    public interface EffectListener{
        void onEffectSelected(SceneEffect effect);
    }
}
