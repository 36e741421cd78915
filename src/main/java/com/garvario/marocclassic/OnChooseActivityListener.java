package com.garvario.marocclassic;

/**
 * Told when an activity is chosen from the model.
 */
interface OnChooseActivityListener
{
    /**
     * Returns true when the listener handles the choice itself; the model then records nothing.
     */
    boolean onChooseActivity();
}
