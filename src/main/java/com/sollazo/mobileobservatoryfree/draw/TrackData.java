/*
 * Holds a computed track: the current position, several lists of samples and points, and related
 * objects, all public and mutable. TrackBuilder fills current and samples. copy() builds a new
 * TrackData that shares the same lists, vectors and objects as this one, so a change made through
 * either is seen by both.
 */
package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.util.ArrayList;
import java.util.List;

public class TrackData {
    /**
     * Keeps the given vector itself as current; every other list and vector starts new and empty.
     */
    public TrackData(Vector3 coordinates) {
    	current=coordinates;
	}
    
	public TrackData() {
	}

	/**
	 * Set only through the private constructor, so a track made by a public constructor has it
	 * null.
	 */
	private CelestialObject observer;
    public ObjectList origin=new ObjectList();
    public MoonCalculator info;
    public List<Vector3> points = new ArrayList<Vector3>();
    public List<Vector3> samples = new ArrayList<Vector3>();
    public List<Vector3> extra = new ArrayList<Vector3>();
    public List<Integer> indices = new ArrayList<Integer>();
    public Vector3 first=new Vector3();
    public Vector3 last=new Vector3();
    public Vector3 current=new Vector3();
    public List<Double> values = new ArrayList<Double>();
	
    /**
     * Assigns every argument by reference, with no copying; copy() depends on this.
     */
    private TrackData(ObjectList orig, 
    		 List<Vector3> points, 
    		 List<Vector3> samples, 
    		 CelestialObject observer, 
    		 Vector3 current, 
    		 List<Vector3> extra, 
    		 List<Integer> indices, 
    		 Vector3 first,
    		 MoonCalculator info,
    		 Vector3 last,
    		 List<Double> values) {
    	this.origin=orig;
    	this.points=points;
    	this.samples=samples;
    	this.extra=extra;
    	this.indices=indices;
    	this.first=first;
    	this.last=last;
    	this.info=info;
    	this.values=values;
    	this.current=current;
    	this.observer=observer;
	}

	TrackData copy() {
    	TrackData data=new TrackData(origin, points, 
    		 samples, 
    		 observer, 
    		 current, 
    		 extra, 
    		 indices, 
    		 first,info,last,
    		 values);
    	return data;
    }
}
