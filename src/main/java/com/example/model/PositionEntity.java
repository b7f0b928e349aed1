/*
 * Plain holder with public fields for coordinates, city and address, passed to
 * OnLocationGetListener.
 */
package com.example.model;

/**
 * 一次定位或逆地理编码的结果
 */
public class PositionEntity {
	public double latitude;
	public double longitude;
	public String city;
	public String address;
}
