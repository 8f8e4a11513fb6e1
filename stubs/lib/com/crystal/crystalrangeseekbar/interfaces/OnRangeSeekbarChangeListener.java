// Stand-in for the CrystalRangeSeekbar library (not served): told of every move of the range.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
