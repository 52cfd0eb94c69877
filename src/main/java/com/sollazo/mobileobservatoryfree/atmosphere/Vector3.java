package com.sollazo.mobileobservatoryfree.atmosphere;

public class Vector3 {
    public double x, y, z;

    public Vector3() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public Vector3(double value) {
        this.x = value;
        this.y = value;
        this.z = value;
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private Vector3(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    private double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector3 copy() {
        return new Vector3(this);
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double sumComponents() {
        return x + y + z;
    }
}
