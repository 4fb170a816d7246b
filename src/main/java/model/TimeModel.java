/*
 * Immutable value holding a morning and an afternoon session, from which it derives a list of time
 * segments and a start time. When the morning close equals the afternoon open the two sessions
 * merge into one segment; otherwise there are two. Equality and hashing use only the four input
 * times, since the segments and start time follow from them.
 */
package model;

import app.collections.ListUtils;

import java.util.List;

/**
 * Opening and closing times of the morning and afternoon sessions.
 *
 */
public final class TimeModel {
  private final int amOpen;
  private final int amClose;
  private final int pmOpen;
  private final int pmClose;
  private final long startTime;
  private final List<TimeStep> segments;

  public TimeModel(int amOpen, int amClose, int pmOpen, int pmClose) {
    this.amOpen = amOpen;
    this.amClose = amClose;
    this.pmOpen = pmOpen;
    this.pmClose = pmClose;
    // For example 930, 1200, 1200, 1600 yields one step from 930 to 1600, while 930, 1200, 1300,
    // 1600 yields two steps.
    this.segments = (amClose == pmOpen)
                    ? (ListUtils.singletonList(
                          new TimeStep(amOpen, pmClose)
                       ))
                    : (ListUtils.listOfItems(
                          new TimeStep[]{
                             new TimeStep(amOpen, amClose), new TimeStep(pmOpen, pmClose)
                          }
                       ));

    // The start time comes from the first segment, which begins at amOpen in both branches.
    TimeStep x = (TimeStep) ListUtils.first(this.segments);
    this.startTime = x.getStartTime();
  }

  public final long getStartTime() {
    return this.startTime;
  }

  public final List<TimeStep> getSegments() {
    return this.segments;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof TimeModel)) {
      return false;
    } else {
      TimeModel that = (TimeModel) other;
      if (this.amOpen != that.amOpen) {
        return false;
      } else if (this.amClose != that.amClose) {
        return false;
      } else if (this.pmOpen != that.pmOpen) {
        return false;
      } else {
        return this.pmClose == that.pmClose;
      }
    }
  }

  public int hashCode() {
    // The usual multiply-by-31 chain over the same four fields that equals compares, so equal
    // models hash alike.
    return ((
          (
             (
                ((Integer.hashCode(this.amOpen) * 31) + Integer.hashCode(this.amClose)
             ) * 31)
                + Integer.hashCode(this.pmOpen)
          ) * 31)
             + Integer.hashCode(this.pmClose));
  }

  public String toString() {
    return "TimeModel(amOpen=" + this.amOpen + ", " +
           "amClose=" + this.amClose + ", " +
           "pmOpen=" + this.pmOpen + ", " +
           "pmClose=" + this.pmClose + ")";
  }
}
