/*
 * Callback pair: one for a location fix, one for a reverse-geocoded position.
 */
package com.example.map;

import com.example.model.PositionEntity;

public interface OnLocationGetListener {

	void onLocationGet(PositionEntity entity);

	void onRegeocodeGet(PositionEntity entity);
}
