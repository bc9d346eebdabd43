/*
 * Drives an editing screen for one ShortcutAction, binding radio groups, a fade seek bar and
 * status text found under rootView. The action is edited in place as the user checks radios.
 * Scene, color, animated-scene and schedule pickers store their results in panel fields, and
 * applyChanges validates those fields before commitAction copies ids and JSON data into the
 * action. At construction, restoreSelection mirrors the saved action into the widgets while the
 * change listeners are detached, and the listeners are attached only afterwards. Status text,
 * group switches and the lack of a group are reported to the host through Callback.
 */
package com.torvalix.norrimex.pro.shortcut;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.group.scene.ScenePickerDialog;
import com.torvalix.norrimex.control.group.scene.SceneListener;
import com.torvalix.norrimex.control.group.scene.SceneUtils;
import com.torvalix.norrimex.pro.scene.AnimatedScene;
import com.torvalix.norrimex.pro.scene.AnimatedSceneListener;
import com.torvalix.norrimex.pro.scene.AnimatedScenePickerDialog;
import com.torvalix.norrimex.pro.schedule.Schedule2;
import com.torvalix.norrimex.pro.schedule.SchedulePicker;
import com.torvalix.norrimex.views.ColorPicker;
import com.torvalix.norrimex.views.LightSelectListener;

public class ShortcutActionPanel implements View.OnClickListener, SceneListener, LightSelectListener {
	/**
	 * listener for communicating back to shortcut control
 	 */
	public interface Callback {
		void onStatusChanged( String status );

		void onGroupChanged( LightGroup group );

		void onGroupMissing();
	}

	private BaseHueActivity activity;
	private View rootView;
	private ShortcutAction action;
	private Callback listener;

	/**
	 * Stays -1 until a scene is picked or restored from the action; commitAction copies it into
	 * the action's id.
	 */
	private int selectedSceneId = -1;
	private RadioButton switchRadio, lastStateRadio, onRadio, offRadio, instantRadio, scheduleRadio, brightnessRadio;
	private RadioButton sceneRadio, animSceneRadio, colorRadio, brightnessUpRadio, brightnessDownRadio;
	/**
	 * Filled from the saved actionData or from the color picker; commitAction stores it back as
	 * JSON.
	 */
	private LightSetting colorState;
	private TextView chosenActionText, createSceneText, fadeText;
	private ColorPicker colorPicker;
	private ScenePickerDialog scenePicker;
	private LightGroup selectedGroup;
	private SeekBar fadeSeekBar;
	private RadioGroup actionGroup, subactionGroup, brightnessGroup;
	private View fadeTimeLayout;
	private String sceneFilter;
	private AnimatedScene animatedScene;
	private AnimatedScenePickerDialog animatedScenePicker;
	/**
	 * Set by loadSchedule from the saved id, or by the schedule picker; validateAction rejects a
	 * schedule subaction while it is null.
	 */
	private Schedule2 schedule;

	/**
	 * selectedGroup may be null. The pickers then report onGroupMissing instead of opening.
	 */
	public ShortcutActionPanel( BaseHueActivity activity, View rootView, ShortcutAction action, Callback listener, LightGroup selectedGroup, String sceneFilter ) {
		this.activity = activity;
		this.rootView = rootView;
		this.action = action;
		this.listener = listener;
		this.selectedGroup = selectedGroup;
		this.sceneFilter = sceneFilter;
		// Must run after the fields are assigned, because restoring the selection reads action and
		// calls listener.
		bindViews();
	}

	private void bindViews() {
		createSceneText = (TextView) rootView.findViewById( R.id.create_animate_scene_tv );
		createSceneText.setOnClickListener( this );

		chosenActionText = (TextView) rootView.findViewById( R.id.choosen_action );

		switchRadio = (RadioButton) rootView.findViewById( R.id.radio_switch );
		lastStateRadio = (RadioButton) rootView.findViewById( R.id.radio_last_state );
		onRadio = (RadioButton) rootView.findViewById( R.id.radio_On );
		offRadio = (RadioButton) rootView.findViewById( R.id.radio_Off );
		instantRadio = (RadioButton) rootView.findViewById( R.id.radio_instant );
		scheduleRadio = (RadioButton) rootView.findViewById( R.id.radio_schedule );
		scheduleRadio.setOnClickListener( this );
		brightnessRadio = (RadioButton) rootView.findViewById( R.id.radio_brightness );
		brightnessRadio.setOnClickListener( this );
		sceneRadio = (RadioButton) rootView.findViewById( R.id.radio_scene );
		animSceneRadio = (RadioButton) rootView.findViewById( R.id.radio_anim_scene );
		animSceneRadio.setOnClickListener( this );
		colorRadio = (RadioButton) rootView.findViewById( R.id.radio_color );
		colorRadio.setOnClickListener( this );
		brightnessUpRadio = (RadioButton) rootView.findViewById( R.id.radio_bri_inc );
		brightnessUpRadio.setOnClickListener( this );
		brightnessDownRadio = (RadioButton) rootView.findViewById( R.id.radio_bri_dec );
		brightnessDownRadio.setOnClickListener( this );

		// Runs before bindRadioListeners, because restoreSelection calls resetFade, which needs
		// the seek bar, fade layout and fade text to be bound.
		initFadeControls();
		sceneRadio.setOnClickListener( this );

		bindRadioListeners();
		animateScrollHint();
	}

	/**
	 * Without the switch radio a switch action could not be shown, so it is converted to ON and
	 * the On radio is checked.
	 */
	public void showOnOffOnly() {
		switchRadio.setVisibility( View.GONE );
		lastStateRadio.setVisibility( View.GONE );
		brightnessRadio.setVisibility( View.GONE );
		if ( action.isSwitchAction() ) {
			action.setAction( ShortcutAction.ACTION_ON );
			onRadio.setChecked( true );
		}
	}

	/**
	 * On and Off are hidden here, so an on or off action is converted to a switch action.
	 */
	public void showScheduleOnly() {
		onRadio.setVisibility( View.GONE );
		offRadio.setVisibility( View.GONE );
		scheduleRadio.setVisibility( View.VISIBLE );
		if ( action.isOnAction() || action.isOffAction() ) {
			action.setAction( ShortcutAction.ACTION_SWITCH );
			switchRadio.setChecked( true );
		}
	}

	/**
	 * After 500 ms the row scrolls to x=400, then back to 0 after another 500 ms, hinting that
	 * more options lie off-screen. This happens only when a group is set.
	 */
	private void animateScrollHint() {
		try {
			if ( selectedGroup != null ) {
				final HorizontalScrollView hrView = (HorizontalScrollView) rootView.findViewById( R.id.horizontal_scrollview );
				hrView.postDelayed( () -> {
					hrView.smoothScrollTo( 400, 0 );
					hrView.postDelayed( () -> hrView.smoothScrollTo( 0, 0 ), 500 );
				}, 500 );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			AnalyticsTracker.getInstance().logException( e );
		}
	}

	private void initFadeControls() {
		fadeTimeLayout = rootView.findViewById( R.id.fade_time_ll );
		fadeText = (TextView) rootView.findViewById( R.id.fade_in_out_tv );
		fadeSeekBar = (SeekBar) rootView.findViewById( R.id.fade_seek_bar );
		// Stays disabled until enableFade, which is reached only from the scene and color
		// subactions.
		fadeSeekBar.setEnabled( false );
		showInstantFade();
	}

	private SeekBar.OnSeekBarChangeListener createFadeListener() {
		return new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
				applyFadeTime( progress );
			}

			@Override
			public void onStartTrackingTouch( SeekBar seekBar ) {

			}

			@Override
			public void onStopTrackingTouch( SeekBar seekBar ) {
				notifyFadeChanged();
			}
		};
	}

	/**
	 * Progress counts minutes: progress 3 shows the text for "3 minutes". An off action with a
	 * subaction clamps 0 up to 1, so off with a scene always fades for at least a minute. The
	 * final value is stored as the action's transition.
	 */
	private void applyFadeTime( int progress ) {
		// an off action with a subaction keeps a fade of at least 1
		if ( action.isOffAction() && action.getSubaction() != ShortcutAction.SUBACTION_NONE && progress == 0 ) {
			progress = 1;
		}
		if ( progress == 0 ) {
			showInstantFade();
		} else {
			String timeLabel = StringFormatter.getQuantityString2( R.plurals.x_minute, progress, progress );
			fadeText.setText( StringFormatter.getString( action.isOnAction() ? R.string.turn_on_with_fade : R.string.turn_off_with_fade, timeLabel ) );
		}
		action.setTransition( progress );
	}

	private void notifyFadeChanged() {
		// An empty status means an instant action; any nonzero progress adds the "with fade" note.
		listener.onStatusChanged( fadeSeekBar.getProgress() == 0 ? "" : activity.getString( R.string.with_fade ) );
	}

	private void showInstantFade() {
		int resourceId = action.isOnAction() ? R.string.turn_on_with_fade : R.string.turn_off_with_fade;
		String instant = activity.getString( R.string.instant );
		fadeText.setText( StringFormatter.getString( resourceId, instant ) );
	}

	/**
	 * Also retargets a loaded animated scene to the new group and replays the scroll hint.
	 */
	public ShortcutActionPanel setGroup( LightGroup selectedGroup ) {
		this.selectedGroup = selectedGroup;
		updateAnimatedSceneLight();
		animateScrollHint();
		return this;
	}

	private void updateAnimatedSceneLight() {
		if ( animatedScene != null ) {
			animatedScene.setGroupId( selectedGroup.getId() );
		}
	}

	/**
	 * Listeners are detached first so that restoring the saved choice with setChecked and
	 * setProgress does not fire tracking or re-run the select methods. They are reattached only
	 * after the restore.
	 */
	private void bindRadioListeners() {
		actionGroup = (RadioGroup) rootView.findViewById( R.id.radio_group );
		brightnessGroup = (RadioGroup) rootView.findViewById( R.id.radio_group_brightness_sub_action );
		subactionGroup = (RadioGroup) rootView.findViewById( R.id.radio_group_sub_action );
		actionGroup.setOnCheckedChangeListener( null );
		subactionGroup.setOnCheckedChangeListener( null );
		brightnessGroup.setOnCheckedChangeListener( null );
		fadeSeekBar.setOnSeekBarChangeListener( null );
		restoreSelection();
		restoreFadeSeekBar();
		actionGroup.setOnCheckedChangeListener( createActionListener() );
		subactionGroup.setOnCheckedChangeListener( createSubactionListener() );
		brightnessGroup.setOnCheckedChangeListener( createBrightnessSubactionListener() );
	}

	private RadioGroup.OnCheckedChangeListener createBrightnessSubactionListener() {
		// Only one of the two radios can be checked; a cleared group changes nothing.
		return ( radioGroup, i ) -> {
			if ( brightnessUpRadio.isChecked() ) {
				ShortcutTracker.trackActionChanged( "briInc" );
				action.setSubaction( ShortcutAction.SUBACTION_BRI_UP );
			} else if ( brightnessDownRadio.isChecked() ) {
				ShortcutTracker.trackActionChanged( "briDec" );
				action.setSubaction( ShortcutAction.SUBACTION_BRI_DOWN );
			}
		};
	}

	private void restoreFadeSeekBar() {
		// restoreSelection's resetFade zeroed the bar while no listener was attached, so the saved
		// transition is put back here. applyFadeTime is called directly because the listener is
		// off.
		fadeSeekBar.setOnSeekBarChangeListener( null );
		fadeSeekBar.setProgress( action.getTransition() );
		applyFadeTime( action.getTransition() );
		fadeSeekBar.setOnSeekBarChangeListener( createFadeListener() );
	}

	private RadioGroup.OnCheckedChangeListener createSubactionListener() {
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( RadioGroup radioGroup, int i ) {
				// Branches are checked in order and only the first checked radio acts. A cleared
				// group matches none of them and leaves the subaction unchanged.
				if ( instantRadio.isChecked() ) {
					selectInstant();
				} else if ( lastStateRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "last_state" );
					selectLastState();
				} else if ( colorRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "color_state" );
					selectColor();
				} else if ( sceneRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "radioScene" );
					selectScene();
				}
				else if ( scheduleRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "radioSchedule" );
					selectSchedule();
				}
			}
		};
	}

	private void selectLastState() {
		// Last state and instant carry no scene or schedule id, so any id from an earlier choice
		// is dropped.
		action.clearActionId();
		resetFade();
		action.setSubaction( ShortcutAction.SUBACTION_LAST_STATE );
		listener.onStatusChanged( "" );
	}

	private void selectInstant() {
		action.clearActionId();
		resetFade();
		action.setSubaction( ShortcutAction.SUBACTION_NONE );
		listener.onStatusChanged( "" );
	}

	private RadioGroup.OnCheckedChangeListener createActionListener() {
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( RadioGroup radioGroup, @IdRes int i ) {
				// The action is reset to NONE first, so if no radio is checked it stays NONE and
				// applyChanges rejects it.
				action.setAction( ShortcutAction.ACTION_NONE );
				if ( onRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "on" );
					selectOn();
				} else if ( offRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "off" );
					selectOffAction();
				} else if ( animSceneRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "anim_scene" );
					selectAnimatedScene();
				} else if ( switchRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "switch" );
					selectSwitch();
				} else if ( brightnessRadio.isChecked() ) {
					ShortcutTracker.trackActionChanged( "bri" );
					selectBrightness();
				}
			}
		};
	}

	/**
	 * Animated scenes use no subaction radios or fade. The scene itself comes from the picker
	 * opened by tapping the create text.
	 */
	private void selectAnimatedScene() {
		listener.onStatusChanged( "" );
		resetSubactions();
		resetFade();
		refreshAnimatedSceneText();
		hideBrightnessGroup();
		action.setAction( ShortcutAction.ACTION_ANIM_SCENE );
	}

	/**
	 * Legacy codes are rewritten and the method recurses once with the new code: 2 becomes ON with
	 * a scene, 3 becomes ON keeping its subaction, 5 becomes ON with a color. A code matching no
	 * branch clears the controls but keeps its value.
	 */
	private void restoreSelection() {
		if ( action.isSwitchAction() ) {
			switchRadio.setChecked( true );
			selectSwitch();
			syncSubactionSelection();
		} else if ( action.isOnAction() ) {
			onRadio.setChecked( true );
			selectOn();
			syncSubactionSelection();
		} else if ( action.isOffAction() ) {
			offRadio.setChecked( true );
			selectOffAction();
			syncSubactionSelection();
		} else if ( action.isLegacyAction2() ) {
			action.setAction( ShortcutAction.ACTION_ON );
			action.setSubaction( ShortcutAction.SUBACTION_SCENE );
			restoreSelection();
		} else if ( action.isLegacyAction3() ) {
			action.setAction( ShortcutAction.ACTION_ON );
			restoreSelection();
		} else if ( action.isAnimatedSceneAction() ) {
			animSceneRadio.setChecked( true );
			restoreAnimatedScene();
		} else if ( action.isLegacyAction5() ) {
			colorRadio.setChecked( true );
			action.setAction( ShortcutAction.ACTION_ON );
			action.setSubaction( ShortcutAction.SUBACTION_COLOR );
			restoreSelection();
		} else if ( action.isBrightnessAction() ) {
			brightnessRadio.setChecked( true );
			selectBrightness();
			syncSubactionSelection();
		} else {
			resetSelection();
		}
	}

	/**
	 * Runs after selectSwitch, selectOn, selectOffAction or selectBrightness has reset the
	 * subaction group, and re-checks the radio for the saved subaction. It reloads the scene,
	 * schedule or color data only for those three cases.
	 */
	private void syncSubactionSelection() {
		switch ( action.getSubaction() ) {
			case ShortcutAction.SUBACTION_NONE:
				instantRadio.setChecked( true );
				break;
			case ShortcutAction.SUBACTION_SCENE:
				sceneRadio.setChecked( true );
				selectScene();
				break;
			case ShortcutAction.SUBACTION_SCHEDULE:
				scheduleRadio.setChecked( true );
				loadSchedule();
				break;
			case ShortcutAction.SUBACTION_COLOR:
				colorRadio.setChecked( true );
				selectColorState();
				break;
			case ShortcutAction.SUBACTION_LAST_STATE:
				lastStateRadio.setChecked( true );
				break;
			case ShortcutAction.SUBACTION_BRI_UP:
				brightnessUpRadio.setChecked( true );
				break;
			case ShortcutAction.SUBACTION_BRI_DOWN:
				brightnessDownRadio.setChecked( true );
				break;
		}
	}

	/**
	 * Brightness direction lives in its own radio group, so the general subaction group is hidden.
	 */
	private void selectBrightness() {
		action.setAction( ShortcutAction.ACTION_BRIGHTNESS );
		showBrightnessGroup();
		resetSubactions();
		resetFade();
		hideAnimatedSceneText();
	}

	private void showBrightnessGroup() {
		brightnessGroup.setVisibility( View.VISIBLE );
	}

	private void hideBrightnessGroup() {
		brightnessGroup.setVisibility( View.GONE );
	}

	private void resetSelection() {
		resetSubactions();
		resetFade();
		hideAnimatedSceneText();
		hideBrightnessGroup();
	}

	/**
	 * If the saved color data is missing or cannot be parsed, the action falls back to ON with no
	 * subaction. That recursion cannot return here, because subaction NONE only checks the instant
	 * radio.
	 */
	private void selectColorState() {
		if ( !TextUtils.isEmpty( action.getActionData() ) ) {
			colorState = LightSetting.fromJson( action.getActionData() );
		}
		if ( colorState == null ) {
			SystemTracker.trackDevStat( "color_state_null_from_json" );
			action.setAction( ShortcutAction.ACTION_ON );
			action.setSubaction( ShortcutAction.SUBACTION_NONE );
			restoreSelection();
		} else {
			selectColor();
		}
	}

	private void loadSchedule() {
		schedule = AlarmDataManager.getInstance().getScheduleById( action.getActionId() );
	}

	private void restoreAnimatedScene() {
		if ( !TextUtils.isEmpty( action.getActionData() ) ) {
			animatedScene = AnimatedScene.fromJson( action.getActionData() );
		}
		// Falls back to an on action but keeps the current subaction. applyAnimatedScene reads
		// selectedGroup only when one is set.
		if ( animatedScene == null ) {
			SystemTracker.trackDevStat( "anim_scene_null_from_json" );
			action.setAction( ShortcutAction.ACTION_ON );
			hideAnimatedSceneText();
			restoreSelection();
		} else {
			hideBrightnessGroup();
			resetSubactions();
			resetFade();
			applyAnimatedScene( animatedScene );
			refreshAnimatedSceneText();
		}
	}

	/**
	 * Fade is offered for on and off scenes but not for switches. A saved scene id is reused;
	 * otherwise the status asks the user to pick one.
	 */
	private void selectScene() {
		if ( !action.isSwitchAction() ) {
			enableFade();
		}
		action.setSubaction( ShortcutAction.SUBACTION_SCENE );
		if ( action.hasActionId() ) {
			selectedSceneId = action.getActionId();
		} else {
			listener.onStatusChanged( activity.getString( R.string.please_select_scene ) );
		}
	}

	private void selectSchedule() {
		action.setSubaction( ShortcutAction.SUBACTION_SCHEDULE );
	}

	private void selectSwitch() {
		action.setAction( ShortcutAction.ACTION_SWITCH );
		resetFade();
		hideBrightnessGroup();
		hideAnimatedSceneText();
		setActionTitle( R.string.on_state );
		listener.onStatusChanged( activity.getString( R.string.switch_on_off ) );
	}

	private void selectOn() {
		action.setAction( ShortcutAction.ACTION_ON );
		resetFade();
		hideBrightnessGroup();
		hideAnimatedSceneText();
		setActionTitle( R.string.turn_on );
		listener.onStatusChanged( activity.getString( R.string.turn_on ) );
	}

	private void hideAnimatedSceneText() {
		createSceneText.setVisibility( View.GONE );
	}

	private void refreshAnimatedSceneText() {
		String text = describeAnimatedScene( animatedScene );
		if ( text.isEmpty() ) {
			createSceneText.setText( R.string.please_create_animate_scene );
		} else {
			createSceneText.setText( text );
		}

		createSceneText.setVisibility( View.VISIBLE );
	}

	/**
	 * On and switch hide the instant option, because validateAction rejects those actions while
	 * their subaction is 0.
	 */
	private void setActionTitle( int resId ) {
		chosenActionText.setText( resId );
		instantRadio.setVisibility( View.GONE );
		subactionGroup.clearCheck();
		colorRadio.setText( R.string.set_color );
		sceneRadio.setText( R.string.set_scene );
		subactionGroup.setVisibility( View.VISIBLE );
	}

	/**
	 * Off is the only action where instant (subaction NONE) is valid, so it stays visible and
	 * checked.
	 */
	private void showOffLayout() {
		chosenActionText.setText( R.string.turn_off );
		instantRadio.setVisibility( View.VISIBLE );
		instantRadio.setChecked( true );
		instantRadio.setText( R.string.instant_off );
		colorRadio.setText( R.string.fade_with_color );
		sceneRadio.setText( R.string.fade_out_with_scene );
		subactionGroup.setVisibility( View.VISIBLE );
	}

	private void resetSubactions() {
		instantRadio.setChecked( true );
		// INVISIBLE keeps the group's layout space, unlike GONE.
		subactionGroup.setVisibility( View.INVISIBLE );
	}

	private void selectOffAction() {
		action.setAction( ShortcutAction.ACTION_OFF );
		resetFade();
		hideBrightnessGroup();
		showOffLayout();
		hideAnimatedSceneText();
		listener.onStatusChanged( activity.getString( R.string.turn_off ) );
	}

	private void selectColor() {
		// A color is stored as actionData rather than as an id, so any scene or schedule id left
		// from an earlier choice is cleared.
		action.clearActionId();
		if ( !action.isSwitchAction() ) {
			enableFade();
		}
		action.setSubaction( ShortcutAction.SUBACTION_COLOR );
		listener.onStatusChanged( "" );
	}

	private void resetFade() {
		// The first setProgress moves the bar away from the target value, so the second call
		// usually counts as a change. The fade listener then runs and updates the text and the
		// transition.
		fadeSeekBar.setProgress( (int) ( Math.random() * fadeSeekBar.getMax() ) );
		fadeSeekBar.setProgress( 0 );
		fadeTimeLayout.setVisibility( View.GONE );
		notifyFadeChanged();
	}

	private void enableFade() {
		fadeSeekBar.setProgress( (int) ( Math.random() * fadeSeekBar.getMax() ) );
		// On starts at 0 minutes and off at 1, matching the minimum applyFadeTime enforces for off
		// with a subaction.
		fadeSeekBar.setProgress( action.isOnAction() ? 0 : 1 );
		fadeSeekBar.setEnabled( true );
		fadeTimeLayout.setVisibility( View.VISIBLE );
		notifyFadeChanged();
	}

	/**
	 * The picker is built once and reused. Each show preloads the current colorState so an earlier
	 * pick is displayed.
	 */
	private void showColorPicker() {
		if ( selectedGroup == null ) {
			listener.onGroupMissing();
			return;
		}
		if ( colorPicker == null ) {
			colorPicker = new ColorPicker( activity ).setShowDone( true ).setCallback( this );
		}
		colorPicker.setPendingState( colorState );
		colorPicker.showWith( selectedGroup, null );
	}

	private void applyAnimatedScene( AnimatedScene animScene ) {
		// selectedGroup may be null. A scene saved for another group makes the host switch to that
		// group.
		if ( selectedGroup != null && !selectedGroup.getId().equals( animScene.getGroupId() ) ) {
			listener.onGroupChanged( BridgeConnectionManager.getInstance().getResourceStore().getGroup( animScene.getGroupId() ) );
		}
		action.setAction( ShortcutAction.ACTION_ANIM_SCENE );
		animatedScene = animScene;
		listener.onStatusChanged( describeAnimatedScene( animScene ) );
	}

	@NonNull
	private String describeAnimatedScene( AnimatedScene animScene ) {
		// Produces "scene name : effect name", or an empty string when no animated scene is set.
		// refreshAnimatedSceneText uses the empty case to show its prompt.
		return animScene == null ? "" : SceneManager.getInstance().getScene( animScene.getSceneId() ).getName() + " : " + activity.getString( animScene.getEffect().getNameRes() );
	}

	private void showAnimatedScenePicker() {
		if ( selectedGroup == null ) {
			listener.onGroupMissing();
			return;
		}
		// A new dialog is created on each call so it gets the current group, animated scene and
		// id.
		animatedScenePicker = new AnimatedScenePickerDialog( activity, selectedGroup, animatedScene, action.getActionId(), createAnimatedSceneListener() );
		animatedScenePicker.setExpandOnDrag( true );
		animatedScenePicker.show();
	}

	private void showSchedulePicker() {
		new SchedulePicker( activity, schedules -> applySchedule( schedules ) ).show();
	}

	private void applySchedule( Schedule2 schedule ) {
		this.schedule = schedule;
		// Only schedules without children report their display text as status.
		if ( !schedule.hasChildren() ) {
			listener.onStatusChanged( schedule.getDisplayText() );
		}

		LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup( schedule.getAction().getGroupId() );
		// If the schedule's group is unknown, the schedule is moved to the current group.
		// Otherwise the panel switches to the schedule's group.
		if ( group == null ) {
			if ( selectedGroup != null ) {
				schedule.getAction().setGroupId( selectedGroup.getId() );
				action.setGroupId( selectedGroup.getId() );
			}
		} else {
			selectedGroup = group;
			listener.onGroupChanged( selectedGroup );
			action.setGroupId( selectedGroup.getId() );
		}
	}

	private AnimatedSceneListener createAnimatedSceneListener() {
		return new AnimatedSceneListener() {
			@Override
			public void onSceneCreated( AnimatedScene sceneId ) {
				applyAnimatedScene( sceneId );
				refreshAnimatedSceneText();
			}
		};
	}

	private void showScenePicker() {
		if ( selectedGroup == null ) {
			onRadio.setChecked( true );
			listener.onGroupMissing();
			return;
		}
		// Built once with the group current at that moment, and reused after later setGroup calls.
		if ( scenePicker == null ) {
			scenePicker = new ScenePickerDialog( selectedGroup, activity, false, sceneFilter ).setListener( this )
					.setShowLightCount( false ).setApplyEnabled( false );
		}
		scenePicker.show();
	}

	@Override
	public void onClick( View v ) {
		// These clicks open pickers in addition to the checked-change listeners. A click arrives
		// even when the radio is already checked, so the user can pick again.
		switch ( v.getId() ) {
			case R.id.radio_schedule: {
				showSchedulePicker();
				break;
			}
			case R.id.radio_color: {
				showColorPicker();
				break;
			}
			case R.id.radio_anim_scene: {
				resetFade();
				break;
			}
			case R.id.create_animate_scene_tv: {
				showAnimatedScenePicker();
				break;
			}
			case R.id.radio_scene: {
				showScenePicker();
				break;
			}
		}
	}

	public void restoreDefaultRadio() {
		// Only an action still at NONE gets a default. Checking the radio fires the action
		// listener, which sets the matching action.
		if ( action.isNoAction() ) {
			if ( switchRadio.getVisibility() == View.VISIBLE ) {
				switchRadio.setChecked( true );
			} else {
				onRadio.setChecked( true );
			}
		}
	}

	/**
	 * Returns true only when the action passed validation and was committed. Without a group,
	 * nothing is committed.
	 */
	public boolean applyChanges() {
		boolean doneProperly = false;
		if ( selectedGroup == null ) {
			listener.onGroupMissing();
		} else if ( action.isNoAction() ) {
			Toaster.showToast( activity, R.string.please_choose_action );
		} else if ( action.isAnimatedSceneAction() && animatedScene == null ) {
			ShortcutTracker.trackValidationError( "no_anim_scene" );
			showAnimatedScenePicker();
		}
		else {
			// A brightness action without a direction defaults to increase.
			if ( action.isBrightnessAction() ) {
				if ( action.getSubaction() != ShortcutAction.SUBACTION_BRI_UP && action.getSubaction() != ShortcutAction.SUBACTION_BRI_DOWN ) {
					action.setSubaction( ShortcutAction.SUBACTION_BRI_UP );
				}
			}

			if ( validateAction() ) {
				if ( action.isSwitchAction() ) {
					// switch actions carry no fade
					action.setTransition( 0 );
				}
				commitAction();
				doneProperly = true;
			}
		}
		return doneProperly;
	}

	/**
	 * Copies the picker results into the action: the animated scene's id and JSON, the color's
	 * JSON, the picked scene id or the schedule id. A null animated scene, color or schedule
	 * leaves the action untouched. applyChanges calls this only after validation passes.
	 */
	public void commitAction() {
		if ( action.isAnimatedSceneAction() ) {
			if ( animatedScene != null ) {
				animatedScene.setGroupId( selectedGroup == null ? "" : selectedGroup.getId() );
				action.setActionId( animatedScene.getSceneId() );
				action.setActionData( animatedScene.toJson() );
			}
		} else if ( action.isColorSubaction() ) {
			if ( colorState != null ) {
				action.setActionData( colorState.toJson() );
			}
		} else if ( action.isSceneSubaction() ) {
			action.setActionId( selectedSceneId );
		} else if ( action.isScheduleSubaction() ) {
			if ( schedule != null ) {
				action.setActionId( schedule.getId() );
			}
		}
	}

	/**
	 * Only the first failing check applies. It shows a prompt where one exists and reopens the
	 * matching picker so the user can supply the missing value.
	 */
	private boolean validateAction() {
		boolean valid = true;
		if ( action.isAnimatedSceneAction() ) {
			// animated scenes need no further checks here
		} else if ( ( action.isOnAction() || action.isSwitchAction() ) && action.getSubaction() == 0 ) {
			Toaster.showToast( activity, R.string.please_choose_action );
			valid = false;
		} else if ( action.isSceneSubaction() && selectedSceneId == -1 ) {
			ShortcutTracker.trackValidationError( "no_scene" );
			Toaster.showToast( activity, R.string.please_select_scene );
			showScenePicker();
			valid = false;
		} else if ( action.isColorSubaction() && colorState == null ) {
			ShortcutTracker.trackValidationError( "no_color_state" );
			showColorPicker();
			valid = false;
		} else if ( action.isScheduleSubaction() && schedule == null ) {
			ShortcutTracker.trackValidationError( "no_schedule" );
			Toaster.showToast( activity, R.string.please_select_schedule );
			showSchedulePicker();
			valid = false;
		}
		return valid;
	}

	////////////////////////////////////////////////////////////
	/////////////////// Callbacks from Pickers
	////////////////////////////////////////////////////////////

	@Override
	public void onSceneSelected( Scene2 scene ) {
		applyScene( scene );
	}

	@Override
	public void onSceneSelectedWithTag( Scene2 scene, String tag ) {
		applyScene( scene );
	}

	private void applyScene( Scene2 scene ) {
		// The picker exists here because selection callbacks come only from a dialog opened by
		// showScenePicker.
		scenePicker.dismiss();
		selectedSceneId = scene.getId();
		listener.onStatusChanged( scene.getName() );
	}

	public void setAction( ShortcutAction action ) {
		// null is ignored. The group is looked up by id and may come back null. The views
		// are not rebound here.
		if ( action != null ) {
			this.action = action;
			selectedGroup = BridgeConnectionManager.getInstance().getResourceStore().getGroup( action.getGroupId() );
		}
	}

	@Override
	public void onColorSelected( LightSetting color ) {
		// Only stored; the color reaches the action when commitAction runs.
		colorState = color;
	}

	@Nullable
	@Override
	public String getGroupId() {
		// Returns the group's id, or null when there is no group.
		return selectedGroup == null ? null : selectedGroup.getId();
	}

	public void setActionGroupVisibility( int visibility ) {
		actionGroup.setVisibility( visibility );
	}

	@Override
	public void onCloseRequested() {
		// The panel re-registers itself through SceneUtils when a picker asks to close.
		SceneUtils.attachListener( this );
	}
}
