/*
 * Keeps one shared catalogue of lighting scenes, each a list of LightSetting entries, and a JSON
 * array of colour palettes. create builds the instance, and refreshScenes must run before the
 * catalogue is complete: it merges scenes from SceneStore with built-in palettes, then adds mood
 * scenes and rebuilds the id index. Save and delete requests go through SceneStore with a wrapped
 * callback; on success that callback schedules a BridgeRefresher before it reports back. Scene
 * changes are announced by an EventLogger broadcast, and palettes are loaded only when
 * loadPalettes is called.
 */
package com.torvalix.norrimex.factory;

import android.content.Context;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.pro.scene.BridgeRefresher;
import com.torvalix.norrimex.pro.scene.pallette.ColorPalletteLoader;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SceneManager {
	
	/**
	 * Set only by create, so getInstance returns null until create has run and returns the newest
	 * instance after each later call.
	 */
	private static SceneManager instance;

	private final Context context;

	/**
	 * Scenes from SceneStore followed by the built-in palettes; refreshScenes swaps in a new list
	 * object, so callers keep whatever list they fetched earlier.
	 */
	private List<Scene2> scenes = new ArrayList<Scene2>();
	/**
	 * A copy of scenes plus the six mood scenes with ids 1000 to 1005; it is the only source for
	 * scenesById.
	 */
	private List<Scene2> moodScenes = new ArrayList<Scene2>();
	/**
	 * Lookup table for getScene, filled from moodScenes; it stays empty until the first
	 * refreshScenes.
	 */
	private Map<Integer,Scene2> scenesById = new HashMap<Integer,Scene2>();
	/**
	 * Replaced wholesale by loadPalettes and possibly null afterwards, which is why
	 * getPalettesJson checks for null.
	 */
	private JSONArray scenesJson = new JSONArray();
	private SceneStore sceneStore;
	private ColorPalletteLoader paletteManager;
		
	/**
	 * Each built-in scene pairs a levels array with a colours array of three-value entries;
	 * buildPalette matches them by index, so each levels array needs at least as many entries as
	 * its colours array (every pair below has equal length).
	 */
	private static final int[] natureAuraLevels 		= {200, 174, 172, 141, 130, 170, 201};
	private static final int[][] natureAuraColors 		= new int[][]{{44,144,154}, {33,145,151}, {107,170,171}, {88,207,175}, {102,168,210}, {231,113,14}, {6,82,116}}; 
	
	private static final int[] sunsetLevels 		= {204, 120, 221, 160, 191, 231, 197, 158, 122};
	private static final int[][] sunsetColors 		= new int[][]{{251, 220, 108}, {225, 92, 47}, {78, 44, 33}, {119, 60, 40}, {249, 147, 79}, {252, 251, 216}, {159, 71, 42}, {252, 170, 100}, {168, 32, 7}}; 
	
	private static final int[] rainbowLevels 		= {204, 172, 254, 241, 142, 101, 114 };
	private static final int[][] rainbowColors 		= new int[][]{{0,255,0}, {148,0,211}, {75,0,130}, {0,0,255}, {255,255,0}, 
		                                                               {255,127,0}, {255,0,0} }; 

	private static final int[] forestGreenLevels 		= {204, 152, 154, 240, 114, 164, 136, 113, 199};
	private static final int[][] forestGreenColors 		= new int[][]{{144, 184, 11}, {26, 94, 8}, {246, 249, 162}, {87, 118, 26}, {221, 234, 36}, {74, 90, 33}, {82, 156, 7}, {185, 232, 7}, {58, 172, 8}}; 

	private static final int[] twilightLevels 		= {204, 152, 154, 240, 114, 164, 136, 113, 199};
	private static final int[][] twilightColors 		= new int[][]{{225, 137, 68}, {128, 94, 127}, {29, 5, 7}, {94, 39, 34}, {154, 119, 157}, {74, 47, 64}, {180, 148, 148}, {66, 36, 62}, {198, 57, 12}}; 

	private static final int[] blossomLevels 		= {204, 152, 154, 114, 164, 136, 199};
	private static final int[][] blossomColors 		= new int[][]{{149, 80, 84}, {204, 133, 151}, {237, 224, 229}, {182, 90, 119}, {194, 190, 185}, {224, 167, 185}, {157, 163, 170}}; 
	
	private static final int[] goldenCloudsLevels 		= {204, 152, 154, 240, 114, 164, 136, 199};
	private static final int[][] goldenCloudsColors 		= new int[][]{{102, 39, 8}, {231, 113, 14}, {251, 213, 38}, {156, 72, 8}, {143, 50, 6}, {251, 165, 19}, {192, 71, 4}, {252, 172, 52}}; 

	private static final int[] blueSkyLevels 		    = {204, 152, 154, 240, 114, 164, 136, 113, 199};
	private static final int[][] blueSkyColors 		= new int[][]{{176, 188, 208}, {101, 162, 211}, {14, 32, 122}, {60, 104, 176}, {94, 132, 183}, {84, 129, 197}, {35, 70, 170}, {53, 82, 152}, {140, 148, 164}}; 

	private static final int[] christmasLevels 		= {204, 152, 154, 240, 114, 164, 136};
	private static final int[][] christmasColors 		= new int[][]{{236, 23, 50}, {239, 89, 43}, {240, 134, 51}, {135, 14, 27}, {18, 85, 71}, {119, 213, 131}, {210, 10, 27}}; 

	private static final int[] christmasTreeLevels 		= {204, 192, 174, 240, 184, 167, 50};
	private static final int[][] christmasTreeColors 		= new int[][]{{236, 66, 119}, {250, 248, 81}, {76, 201, 134}, {115, 253, 245}, {115, 139, 38}, {83, 98, 161}, {242, 223, 165}}; 

	private static final int[] northernLightsLevels 		= {204, 152, 154, 240, 114, 164, 136};
	private static final int[][] northernLightsColors 		= new int[][]{{52, 60, 41}, {120, 146, 75}, {191, 167, 95}, {140, 209, 96}, {133, 108, 62}, {76, 103, 57}, {95, 179, 68}}; 

	private static final int[] fireworksLevels 		= {204, 152, 154, 240, 114, 164, 136};
	private static final int[][] fireworksColors 		= new int[][]{{206, 147, 61}, {45, 27, 6}, {92, 55, 12}, {114, 75, 19}, {248, 210, 115}, {149, 93, 26}, {236, 189, 122}}; 

	private static final int[] partyLevels 		= {204, 152, 154, 240, 114, 164, 136, 177};
	private static final int[][] partyColors 		=  new int[][]{{69, 102, 164}, {108, 90, 124}, {81, 160, 196}, {35, 76, 125}, {248, 210, 115}, {25, 51, 78}, {150, 95, 150}, {12, 84, 91}}; 

	private static final int[] butterflyLevels 		= {204, 152, 154, 240, 114, 164, 136};
	private static final int[][] butterflyColors 		= new int[][]{{46, 110, 198}, {184, 181, 151}, {111, 178, 243}, {33, 73, 130}, {86, 69, 49}, {11, 35, 169}, {107, 97, 76}}; 

	private static final int[] peacockLevels 		= {204, 152, 154, 240, 114, 164, 136};
	private static final int[][] peacockColors 		= new int[][]{{55, 62, 38}, {134, 201, 145}, {52, 101, 203}, {95, 131, 76}, {94, 87, 55}, {45, 59, 109}, {213, 216, 169}}; 

	private static final int[] pumpkinLevels 		= {204, 152, 154, 240, 114, 164, 136};
	private static final int[][] pumpkinColors 		= new int[][]{{227, 117, 44}, {130, 58, 19}, {247, 195, 143}, {82, 29, 10}, {123, 113, 123}, {223, 126, 44}, {184, 38, 18}}; 

	private static final int[] moonlightLevels 		= {104, 152, 154, 140, 114, 136};
	private static final int[][] moonlightColors 		= new int[][]{{165, 179, 198}, {78, 98, 124}, {131, 155, 178}, {110, 133, 160}, {53, 66, 90}, {67, 92, 99} }; 

	private static final int[] celebrationLevels 		= {204, 152, 154, 240, 114, 166};
	private static final int[][] celebrationColors 		= new int[][]{{195, 75, 134}, {11, 17, 100}, {22, 63, 196}, {88, 27, 98}, {27, 81, 113}, {96, 155, 215} }; 

	private static final int[] romanticLevels 		= {104, 152, 154, 140, 114, 126};
	private static final int[][] romanticColors 		= new int[][]{{162, 32, 85}, {61, 116, 153}, {227, 133, 34}, {44, 172, 151}, {251, 212, 95}, {187, 122, 146} }; 
	
	private static final int[] vibrantPalaceLevels 		= {204, 152, 154, 240, 114, 226, 188};
	private static final int[][] vibrantPalaceColors     = new int[][]{{98, 39, 126}, {63, 23, 45}, {35,37,235}, {155,100,124}, {78,208,230}, {90,33,177}, {39,17,121}}; 

	private static final int[] happyFlowersLevels = {204, 152, 154, 240, 114, 226, 188};
	private static final int[][] happyFlowersColors       = new int[][]{{200, 152, 187}, {207, 183, 86}, {217,73,64}, {139,131,83}, {146,62,126}, {61,139,93}, {60,40,122}}; 

	private static final int[] selfTimeLevels = {204, 152, 154, 240, 114, 226, 188};
	private static final int[][] selfTimeColors = new int[][]{{150, 95, 103}, {232, 80, 93}, {250,151,103}, {207,146,157}, {102, 51, 42}, {114, 81, 112}, {202,66,86}}; 

	private static final int[] goldenSunLevels = {204, 152, 154, 240, 114, 226, 188};
	private static final int[][] goldenSunColors        = new int[][]{{9, 34, 98}, {9, 50, 137}, {250,235,143}, {173,119,93}, {220, 142, 66}, {129, 81, 89}, {5,39,90}}; 

    private static final int[] colorNatureLevels = {204, 152, 154, 240, 114, 226, 188};
    private static final int[][] colorNatureColors = new int[][]{{171, 108, 196}, {56, 40, 104}, {100,42,70}, {102,73,173}, {250, 181, 235}, {235, 137, 228}, {183,115,200}}; 

    private static final int[] littleHeartsLevels = {204, 152, 154, 240, 114, 226, 188};
    private static final int[][] littleHeartsColors = new int[][]{{226, 109, 188}, {185, 102, 155}, {218,168,195}, {201,136,164}, {231, 205, 219}, {225, 198, 204}, {220,185,235}}; 

    private static final int[] redRoseLevels = {204, 152, 154, 240, 114, 226, 188};
    private static final int[][] redRoseColors = new int[][]{{233, 44, 114}, {249, 83, 147}, {162,25,57}, {164,93,116}, {211, 42, 95}, {234, 41, 85}, {185,102,155}}; 

	/**
	 * Only Nature Aura is present after construction, so scenes.get(0) has something to return
	 * before the first refresh.
	 */
	private SceneManager(Context context) {
		this.context = context;
		this.sceneStore = new SceneStore(context);
		this.paletteManager = new ColorPalletteLoader(context);
		this.scenes.add(new Scene2(0, context.getString(R.string.nature_aura), buildPalette(natureAuraLevels, natureAuraColors), R.drawable.nature_aura));
	}
	
	public static SceneManager getInstance() {
		return instance;
	}
	
	/**
	 * Each call discards the previous instance and its loaded scenes, so state built by
	 * refreshScenes must be rebuilt on the new one.
	 */
	public static SceneManager create(Context context) {
		SceneManager.instance = new SceneManager(context);
		return instance;
	}
	
	/**
	 * Rebuilds the catalogue from scratch: saved scenes first, then the 26 built-ins, then the
	 * mood scenes, the id index, and finally the broadcast.
	 */
	public void refreshScenes() {
		this.scenes = new ArrayList<Scene2>();
		
		// load the saved scenes
		sceneStore.loadScenes(this.scenes);
		
		// Built-ins go after the saved scenes, so on a matching id the built-in overwrites the
		// saved entry in scenesById, since later puts replace earlier ones; with no saved scenes,
		// Little Hearts (id 24) becomes scenes.get(0) and the default for getScene.
		this.scenes.add(new Scene2(24, context.getString(R.string.scene_little_hearts), buildPalette(littleHeartsLevels, littleHeartsColors), R.drawable.scene_little_hearts));
        this.scenes.add(new Scene2(25, context.getString(R.string.scene_red_rose), buildPalette(redRoseLevels, redRoseColors), R.drawable.scene_red_rose));
        this.scenes.add(new Scene2(0, context.getString(R.string.nature_aura), buildPalette(natureAuraLevels, natureAuraColors), R.drawable.nature_aura));
		this.scenes.add(new Scene2(1, context.getString(R.string.forest_green), buildPalette(forestGreenLevels, forestGreenColors), R.drawable.forest_green));
		this.scenes.add(new Scene2(2, context.getString(R.string.sunset), buildPalette(sunsetLevels, sunsetColors), R.drawable.scene_sunset));
		this.scenes.add(new Scene2(3, context.getString(R.string.rainbow), buildPalette(rainbowLevels, rainbowColors), R.drawable.scene_rainbow));
		this.scenes.add(new Scene2(4, context.getString(R.string.twilight), buildPalette(twilightLevels, twilightColors), R.drawable.scene_tropical));
		this.scenes.add(new Scene2(5, context.getString(R.string.blossom), buildPalette(blossomLevels, blossomColors), R.drawable.blossom));
		this.scenes.add(new Scene2(6, context.getString(R.string.golden_clouds), buildPalette(goldenCloudsLevels, goldenCloudsColors), R.drawable.scene_golden_clouds));
		this.scenes.add(new Scene2(7, context.getString(R.string.blue_sky), buildPalette(blueSkyLevels, blueSkyColors), R.drawable.scene_blue_sky));
		this.scenes.add(new Scene2(8, context.getString(R.string.pumpkin), buildPalette(pumpkinLevels, pumpkinColors), R.drawable.scene_pumpkin));
		this.scenes.add(new Scene2(9, context.getString(R.string.scene_peacock), buildPalette(peacockLevels, peacockColors), R.drawable.scene_peacock));
		this.scenes.add(new Scene2(10, context.getString(R.string.scene_northern_lights), buildPalette(northernLightsLevels, northernLightsColors), R.drawable.scene_northern_lights));
		this.scenes.add(new Scene2(11, context.getString(R.string.scene_butterfly), buildPalette(butterflyLevels, butterflyColors), R.drawable.scene_butterfly));
		this.scenes.add(new Scene2(12, context.getString(R.string.scene_moonlight), buildPalette(moonlightLevels, moonlightColors), R.drawable.scene_moonlight));
		this.scenes.add(new Scene2(13, context.getString(R.string.scene_fireworks), buildPalette(fireworksLevels, fireworksColors), R.drawable.scene_fireworks));
		this.scenes.add(new Scene2(14, context.getString(R.string.scene_party), buildPalette(partyLevels, partyColors), R.drawable.scene_party));
		this.scenes.add(new Scene2(15, context.getString(R.string.scene_christmas), buildPalette(christmasLevels, christmasColors), R.drawable.scene_christmas));
		this.scenes.add(new Scene2(16, context.getString(R.string.scene_celebration), buildPalette(celebrationLevels, celebrationColors), R.drawable.scene_celebration));
		this.scenes.add(new Scene2(17, context.getString(R.string.scene_happy_flowers), buildPalette(happyFlowersLevels, happyFlowersColors), R.drawable.scene_happy_flowers));
		this.scenes.add(new Scene2(18, context.getString(R.string.scene_vibrant_palace), buildPalette(vibrantPalaceLevels, vibrantPalaceColors), R.drawable.scene_vibrant_palace));
		this.scenes.add(new Scene2(19, context.getString(R.string.scene_romantic), buildPalette(romanticLevels, romanticColors), R.drawable.scene_romantic));		
		this.scenes.add(new Scene2(20, context.getString(R.string.scene_christmas_tree), buildPalette(christmasTreeLevels, christmasTreeColors), R.drawable.scene_christmas_tree));		
		this.scenes.add(new Scene2(21, context.getString(R.string.scene_self_time), buildPalette(selfTimeLevels, selfTimeColors), R.drawable.scene_self_time));		
		this.scenes.add(new Scene2(22, context.getString(R.string.scene_golden_sun), buildPalette(goldenSunLevels, goldenSunColors), R.drawable.scene_golden_sun));		
		this.scenes.add(new Scene2(23, context.getString(R.string.scene_color_nature), buildPalette(colorNatureLevels, colorNatureColors), R.drawable.scene_nature_in_color));

		// Copies scenes before the mood entries are added, so getScenes leaves out the 1000-range
		// mood scenes while getMoodScenes holds both groups.
		moodScenes = new ArrayList<Scene2>(scenes);
		
		addMoodScenes(context);
		
		// Clearing first drops ids left over from an earlier refresh, such as a scene removed
		// since then.
		scenesById.clear();
		// On duplicate ids the entry added last wins, for example a built-in id 0 replaces a saved
		// scene that also uses id 0.
		for(Scene2 s : moodScenes) {
			scenesById.put(s.getId(), s);
		}
		
		// The broadcast is sent only after scenes, moodScenes and scenesById are all consistent,
		// so listeners that read them see the new state.
		notifyScenesUpdated();
	}
	
	private void notifyScenesUpdated() {
		EventLogger.sendBroadcast("app_scenes_udpated", "scene_manager");
	}
	
	private void addMoodScenes(Context context) {
		// Every mood scene name gets the localised mood label followed by " : ", for example "Mood
		// : Relax" when the strings are in English.
		String prefix = context.getString(R.string.mood) + " : ";
		moodScenes.add(new Scene2(1000, prefix + context.getString(R.string.relax), createMoodPalette(LightingPreset.RELAX), R.drawable.scene_relax));
		moodScenes.add(new Scene2(1001, prefix + context.getString(R.string.reading), createMoodPalette(LightingPreset.READING), R.drawable.scene_reading));
		moodScenes.add(new Scene2(1002, prefix + context.getString(R.string.concentrate), createMoodPalette(LightingPreset.CONCENTRATE), R.drawable.scene_concentrate));
		moodScenes.add(new Scene2(1003, prefix + context.getString(R.string.energize), createMoodPalette(LightingPreset.ENERGIZE), R.drawable.scene_energize));
		moodScenes.add(new Scene2(1004, prefix + context.getString(R.string.lazy), createMoodPalette(LightingPreset.LAZY), R.drawable.scene_lazy));
		moodScenes.add(new Scene2(1005, prefix + context.getString(R.string.watching), createMoodPalette(LightingPreset.WATCHING), R.drawable.scene_watching));
	}
	
	/**
	 * Returns six settings: the preset's own state, then five copies that keep its colour
	 * temperature and x/y point but take a fresh random brightness each time, so repeated
	 * refreshes give different palettes.
	 */
	private List<LightSetting> createMoodPalette(LightingPreset lp) {
		
		// The capacity of 1 is only a starting size; the list grows to hold all six entries.
		List<LightSetting> palette = new ArrayList<LightSetting>(1);
		LightSetting base = lp.getState();
		palette.add(base);
		palette.add(new LightSetting("", base.getColorTemp(), randomBrightness(base), base.getX(), base.getY()));
		palette.add(new LightSetting("", base.getColorTemp(), randomBrightness(base), base.getX(), base.getY()));
		palette.add(new LightSetting("", base.getColorTemp(), randomBrightness(base), base.getX(), base.getY()));
		palette.add(new LightSetting("", base.getColorTemp(), randomBrightness(base), base.getX(), base.getY()));
		palette.add(new LightSetting("", base.getColorTemp(), randomBrightness(base), base.getX(), base.getY()));
		
		return palette;
	}
	
	// random brightness between half and the full brightness of the given light
	private int randomBrightness(LightSetting light) {
		// Math.random gives a value in [0, 1), so after truncation b runs from 0 up to one below
		// the brightness; for brightness 200, a draw of 0.8 gives 160.
		int b = (int) (Math.random() * light.getBrightness());
		// Clamps low draws up to half: with brightness 200, a draw of 0.3 gives 60 and returns
		// 100, so results fall between 100 and 199; a brightness of 0 or 1 returns 0.
		return Math.max(light.getBrightness()/2, b);
	}
	
	/**
	 * Builds one LightSetting per colour with the same-index level, in array order, so the palette
	 * length follows colours.length.
	 */
	private List<LightSetting> buildPalette(int levels[], int colors[][]) {
		List<LightSetting> lights = new ArrayList<LightSetting>(colors.length);
		// A levels array shorter than its colours array would throw ArrayIndexOutOfBoundsException
		// here; extra levels are ignored.
		for(int i = 0; i < colors.length; i++) {
			lights.add(new LightSetting("", levels[i], colors[i]));
		}
		return lights;
	}
	
	public List<Scene2> getScenes() {
		return this.scenes;
	}
	
	public List<Scene2> getMoodScenes() {
		return this.moodScenes;
	}
	
	/**
	 * Never returns null for a missing id: it falls back to scenes.get(0), which is Nature Aura
	 * before the first refresh and the first saved or built-in scene after it.
	 */
	public Scene2 getScene(int id) {
		// If scenes were ever empty, the fallback would throw IndexOutOfBoundsException instead of
		// returning a scene.
		return !scenesById.containsKey(id) ? scenes.get(0) : scenesById.get(id);
	}
	
	/**
	 * Persistence is left to SceneStore; the wrapped callback schedules a reload only when
	 * SceneStore reports success.
	 */
	public void saveScene(final Scene2 scene, ResultCallback callback) {
		this.sceneStore.saveScene(scene, wrapCallback(scene, callback));
	}
	
	/**
	 * Forwards both onBegin and onComplete to the caller's callback, which must not be null since
	 * both are called on it directly.
	 */
	private ResultCallback wrapCallback(final Scene2 scene, final ResultCallback callback) {
		return new ResultCallback() {
			@Override
			public void onComplete(boolean success) {
				// The reload is scheduled before the caller hears of the result, and only on
				// success; a failed save or delete leaves the current lists untouched.
				if(success) {
					// refresh the scenes
					reloadScenesAsync();
				}
				
				callback.onComplete(success);
			}
			
			@Override
			public void onBegin() {
				callback.onBegin();
			}
		};
	}

	/**
	 * Goes through the same wrapper as saveScene, so a successful delete also schedules a
	 * BridgeRefresher.
	 */
	public void removeScene(final Scene2 scene, ResultCallback callback) {
		this.sceneStore.deleteScene(scene, wrapCallback(scene, callback));
	}

	/**
	 * Runs a BridgeRefresher through AppContext.scheduler.
	 */
	public static void reloadScenesAsync() {
        // Static, so it runs even when getInstance would return null; the refresh work itself runs
        // on the scheduler, not on the calling thread.
        AppContext.scheduler.execute(new BridgeRefresher());
    }
	
	/**
	 * Overwrites any palettes loaded earlier; until the first call getPalettesJson returns the
	 * empty array set at field initialisation.
	 */
	public void loadPalettes() {
		this.scenesJson = paletteManager.load();
	}
	
	public JSONArray getPalettesJson() {
		// A null from the loader yields a new empty array on every call, so edits to that array
		// are not kept.
		return scenesJson == null ? new JSONArray() : scenesJson;
	}
}
