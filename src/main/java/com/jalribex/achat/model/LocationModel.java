/*
 * Holds a numeric id and a city name from one list entry; id is 0 and city null until set.
 */
package com.jalribex.achat.model;

/**
 * One city of the location list (GetLocationListApi).
 */
public class LocationModel {
    private int id;
    private String city;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
