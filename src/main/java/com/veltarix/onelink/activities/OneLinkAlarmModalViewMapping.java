/*
 * Kinds of view the alarm dialog can build. retrieveViewNamed switches on them.
 */
package com.veltarix.onelink.activities;

enum OneLinkAlarmModalViewMapping {
    AlarmView
}
