package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.utilities.NativeTools;

import java.util.Arrays;

/**
 * Contains configuration parameters for a light device.
 */
public class LightConfiguration implements DeviceConfiguration {

    /**
     * The name of the light.
     */
    private byte[] name;

    /**
     * The modelIdentifier of the light.
     */
    private byte[] modelId;

    /**
     * The swVersion of the light.
     */
    private byte[] swVersion;

    /**
     * The manufacturerName of the light.
     */
    private byte[] manufacturerName;

    /**
     * The uniqueId of the light.
     */
    private byte[] uniqueId;

    /**
     * The luminaireUniqueId of the light.
     */
    private byte[] luminaireUniqueId;

    /**
     * <p>
     * Constructor to create the <code>LightConfiguration</code> object.
     * @param name           the name of the light
     * @param modelId        the model identifier of the light
     * @param swVersion      the swversion of the light
     * @param manufacturerName the manufacturerName of the light
     * @param uniqueId       the uniqueId of the light
     * @param luminaireUniqueId the luminaireUniqueId of the light
     */
    protected LightConfiguration(byte[] name, byte[] modelId, byte[] swVersion, byte[] manufacturerName, byte[] uniqueId, byte[] luminaireUniqueId) {
        // Stores the arrays as given, without copying. Any of them may be null, and the getters
        // pass that straight to NativeTools.BytesToString.
        this.name = name;
        this.modelId = modelId;
        this.swVersion = swVersion;
        this.manufacturerName = manufacturerName;
        this.uniqueId = uniqueId;
        this.luminaireUniqueId = luminaireUniqueId;
    }

    /**
     * <p>
     * Constructor to create the <code>LightConfiguration</code> object.
     * @param name           the name of the light
     */
    public LightConfiguration(String name) {
        // Only the name is set here. The other five fields stay null, because only the
        // six-argument constructor supplies them.
        this(NativeTools.StringToBytes(name),null,null,null,null, null);
    }

    /**
     * <p>
     * Constructor to create the <code>LightConfiguration</code> object. This
     * constructor uses default values.
     */
    public LightConfiguration() {
    	// The null literal resolves to the String constructor, the only one-argument one, so
    	// NativeTools.StringToBytes receives a null name.
    	this(null);
    }

    /**
     * @return Returns the name of the light
     */
    @Override
    public String getName() {
        // Converts the bytes on every call; no String is cached.
        return NativeTools.BytesToString(name);
    }

    /**
     * Set the name of the light. Note: This will not change the name of the actual light, just the local instance
     * @param name the name of the physical light
     */
    @Override
    public void setName(String name) {
        // Changes only this local copy but alters equals and hashCode. A configuration used as a
        // hash key must not be renamed while it is stored.
        this.name = NativeTools.StringToBytes(name);
    }

    /**
     * @return Returns the modelId of the light
     */
    @Override
    public String getModelIdentifier() {
        return NativeTools.BytesToString(modelId);
    }

    /**
     * @return Returns the swVersion of the light
     */
    @Override
    public String getSwVersion() {
        return NativeTools.BytesToString(swVersion);
    }

    /**
     * @return Returns the manufacturerName of the light
     */
    @Override
    public String getManufacturerName() {
        return NativeTools.BytesToString(manufacturerName);
    }

    /**
     * @return Returns the unique identifier of the light
     */
    @Override
    public String getUniqueIdentifier(){
        return NativeTools.BytesToString(uniqueId);
    }

    @Override
    public DomainType getType() {
        return DomainType.LIGHT_CONFIGURATION;
    }

    /**
     * @return Returns the luminaireUniqueId of the light
     */
    public String getLuminaireUniqueId(){
        return NativeTools.BytesToString(luminaireUniqueId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Covers the same six arrays as equals, by content, so configurations built from equal
        // bytes hash alike.
        result = prime * result + Arrays.hashCode(luminaireUniqueId);
        result = prime * result + Arrays.hashCode(manufacturerName);
        result = prime * result + Arrays.hashCode(modelId);
        result = prime * result + Arrays.hashCode(name);
        result = prime * result + Arrays.hashCode(swVersion);
        result = prime * result + Arrays.hashCode(uniqueId);

        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object == null) {
            result = false;
        } else if (getClass() != object.getClass()) {
            result = false;
        } else {
            LightConfiguration other = (LightConfiguration) object;
            // Compares byte contents, not references. Two null arrays match, but a null array and
            // an empty one do not.
            if (!Arrays.equals(luminaireUniqueId, other.luminaireUniqueId)) {
                result = false;
            } else if (!Arrays.equals(manufacturerName, other.manufacturerName)) {
                result = false;
            } else if (!Arrays.equals(modelId, other.modelId)) {
                result = false;
            } else if (!Arrays.equals(name, other.name)) {
                result = false;
            } else if (!Arrays.equals(swVersion, other.swVersion)) {
                result = false;
            } else if (!Arrays.equals(uniqueId, other.uniqueId)) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

}
