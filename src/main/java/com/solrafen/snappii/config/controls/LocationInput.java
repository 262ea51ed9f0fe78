/*
 * A form input for a location that records parameter names for the address, latitude, longitude
 * and map image, the field ids it fills, a map-image flag, and two kinds of default. All of this
 * state is set through setters after construction, and none of it is read back here.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class LocationInput extends FormInput {
    private String addressParameterName;
    private String latitudeParameterName;
    private String longitudeParameterName;
    private String mapImageParameterName;
    private boolean includeMapImage;
    private FieldId locationFieldId;
    private FieldId addressFieldId;
    private FieldId mapImageFieldId;
    private boolean defaultUserLocation;
    private String defaultValue;

    public LocationInput(SnappiiButton button) {
        super(button);
    }

    /**
     * With the no-argument constructor, every field stays null or false until its setter runs.
     */
    public LocationInput() {
    }

    public void setAddressParameterName(String addressParameterName) {
        this.addressParameterName = addressParameterName;
    }

    public void setLatitudeParameterName(String latitudeParameterName) {
        this.latitudeParameterName = latitudeParameterName;
    }

    public void setLongitudeParameterName(String longitudeParameterName) {
        this.longitudeParameterName = longitudeParameterName;
    }

    public void setMapImageParameterName(String mapImageParameterName) {
        this.mapImageParameterName = mapImageParameterName;
    }

    public void setIncludeMapImage(boolean includeMapImage) {
        this.includeMapImage = includeMapImage;
    }

    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public void setAddressFieldId(FieldId addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public void setMapImageFieldId(FieldId mapImageFieldId) {
        this.mapImageFieldId = mapImageFieldId;
    }

    /**
     * This overload takes a boolean and stores defaultUserLocation, not defaultValue. Java picks
     * the overload from the argument's static type, so setDefaultValue(true) leaves the string
     * default untouched.
     */
    public void setDefaultValue(boolean defaultUserLocation) {
        this.defaultUserLocation = defaultUserLocation;
    }

    /**
     * The String overload sets only defaultValue, so the two defaults are set independently and
     * can both hold values.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
