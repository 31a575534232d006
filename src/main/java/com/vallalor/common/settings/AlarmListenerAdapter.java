package com.vallalor.common.settings;

/**
 * A {@link AlarmController.AlarmListener} may be used if all the methods are not needed.
 */
public abstract class AlarmListenerAdapter implements AlarmController.AlarmListener {

  /**
   * Every callback is empty, so subclasses override only the events they handle.
   */
  @Override
  public void onAlarmChanged(boolean enabled) {
  }

  @Override
  public void onAlarmError() {
  }

  @Override
  public void onAudioModeChanged(AlarmController.AudioMode audioMode) {
    
  }

}
