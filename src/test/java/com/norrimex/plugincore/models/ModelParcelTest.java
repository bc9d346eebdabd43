/*
 * Checks that each of the twelve listed model classes comes back unchanged from writeToParcel
 * followed by CREATOR.createFromParcel. Only public, non-static primitive or String fields are
 * compared, and dataUID is left out. Each class is built with its no-argument constructor and its
 * fields get distinct values from a running counter. Values are compared through String.valueOf,
 * so primitives and Strings are checked the same way.
 */
package com.norrimex.plugincore.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every plugin model read back from a parcel holds what was written. */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    private static final Class<?>[] MODELS = {BridgeModel.class, ColorModel.class, GroupModel.class,
            HeartbeatModel.class, LightModel.class, NorriMexSceneModel.class, ResourceLinkModel.class,
            RuleModel.class, SceneLightModel.class, SceneModel.class, ScheduleModel.class, SensorModel.class};

    @Test
    public void eachModelSurvivesAParcelRoundTrip() throws Exception {
        for (Class<?> type : MODELS) {
            Object model = type.newInstance();
            // The counter restarts at 1 for each class, so one model's fields get 1, 2, 3 and so
            // on in getFields order; distinct values expose a writer and reader that swap two
            // fields.
            int n = 1;
            for (Field f : fields(type)) {
                set(model, f, n++);
            }
            Parcel parcel = Parcel.obtain();
            ((Parcelable) model).writeToParcel(parcel, 0);
            // Rewinds the parcel so reading starts at the first byte written.
            parcel.setDataPosition(0);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);
            Object back = creator.createFromParcel(parcel);
            for (Field f : fields(type)) {
                // The assertion message is the class's simple name, a dot and the field name, so a
                // failure points straight at the field.
                assertEquals(type.getSimpleName() + "." + f.getName(), String.valueOf(f.get(model)),
                        String.valueOf(f.get(back)));
            }
            parcel.recycle();
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        // getFields returns public fields only, inherited ones included; private state is not
        // checked.
        for (Field f : type.getFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            // Fields of other types, such as lists or nested models, are skipped along with
            // dataUID.
            if (!Modifier.isStatic(m) && !f.getName().equals("dataUID")
                    && (t.isPrimitive() || t == String.class)) {
                out.add(f);
            }
        }
        return out;
    }

    private static void set(Object model, Field f, int n) throws IllegalAccessException {
        Class<?> t = f.getType();
        // Booleans alternate with the counter, odd n giving true and even n false. The numeric
        // types take n itself, and Strings get "v" plus n, so a third field that is a String holds
        // v3. char and short fields pass the filter but keep their defaults.
        if (t == boolean.class) f.setBoolean(model, n % 2 == 1);
        else if (t == int.class) f.setInt(model, n);
        else if (t == long.class) f.setLong(model, n);
        else if (t == double.class) f.setDouble(model, n);
        else if (t == float.class) f.setFloat(model, n);
        else if (t == byte.class) f.setByte(model, (byte) n);
        else if (t == String.class) f.set(model, "v" + n);
    }
}
