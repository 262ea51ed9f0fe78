package com.solrafen.snappii.config.controls;

public class UniversalFormControl extends SnappiiButton implements UniversalForm {
    private boolean calculator;
    private boolean useInvisibleFormMode;
    private FrameType frameType = FrameType.FULLSCREEN_VIEW;

    public UniversalFormControl(SnappiiButton button) {
        super(button);
    }

    public void setCalculator(boolean calculator) {
        this.calculator = calculator;
    }

    public boolean isUseInvisibleFormMode() {
        return useInvisibleFormMode;
    }

    public void setUseInvisibleFormMode(boolean useInvisibleFormMode) {
        this.useInvisibleFormMode = useInvisibleFormMode;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }
}
