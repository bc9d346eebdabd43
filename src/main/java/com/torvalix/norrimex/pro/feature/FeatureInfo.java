/*
 * Describes one explained feature: its texts, the Lottie asset name, the action listener and
 * whether each action closes the dialog. FeatureExplainDialog reads it, and an empty or null
 * mainAction or tryAction hides that button there. Every value is set only in the constructor.
 */
package com.torvalix.norrimex.pro.feature;

public final class FeatureInfo
{
    private final String heading;
    private final String description;
    private final String mainAction;
    private final String tryAction;
    private final String lottieFileName;
    private final FeatureActionListener listener;
    /**
     * Not final, but no method here changes it after construction.
     */
    private boolean dismissOnMain;
    private boolean dismissOnTry;

    /**
     * Argument order matters: the four strings come first, then the asset name, so swapping
     * heading and description still compiles but shows them in the wrong places.
     */
    public FeatureInfo(String heading, String description, String mainAction, String tryAction, String lottieFileName,
            FeatureActionListener listener, boolean dismissOnMain, boolean dismissOnTry)
    {
        this.heading = heading;
        this.description = description;
        this.mainAction = mainAction;
        this.tryAction = tryAction;
        this.lottieFileName = lottieFileName;
        this.listener = listener;
        this.dismissOnMain = dismissOnMain;
        this.dismissOnTry = dismissOnTry;
    }

    public final String getHeading()
    {
        return this.heading;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final String getMainAction()
    {
        return this.mainAction;
    }

    public final String getTryAction()
    {
        return this.tryAction;
    }

    public final String getLottieFileName()
    {
        return this.lottieFileName;
    }

    public final FeatureActionListener getListener()
    {
        return this.listener;
    }

    public final boolean isDismissOnMain()
    {
        return this.dismissOnMain;
    }

    public final boolean isDismissOnTry()
    {
        return this.dismissOnTry;
    }
}
