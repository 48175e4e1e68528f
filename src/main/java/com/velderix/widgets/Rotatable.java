/*
 * Contract for widgets that take an int orientation through setOrientation.
 */
package com.velderix.widgets;

public interface Rotatable {
	void setOrientation(int orientation);
}
