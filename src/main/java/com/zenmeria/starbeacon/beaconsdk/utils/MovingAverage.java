package com.zenmeria.starbeacon.beaconsdk.utils;

import java.util.ArrayList;

/** 
 * The moving average class keeps samples in a circular buffer and computes
 * the average thereof. 
 */
public class MovingAverage {

    /** sample ringbuffer */
    private ArrayList<Double> rssiSamples = null;
    /**
     * Parallel ring buffer. Index i in both lists belongs to the same sample.
     */
    private ArrayList<Double> distanceSamples = null;
    /** number of samples added so far */
    private int sampleCount = 0;
    /** size of ringbuffer */
    private int windowSize = 0;

    private int value = 0;

    /** 
     * Moving Average
     * 
     * @param size sample-window moving average is computet over
     */
    public MovingAverage(int size) {
        // Both buffers are pre-filled with zeros so set(i, ...) works before the window fills.
        rssiSamples = new ArrayList<Double>(size);
        for (int i = 0; i < size; i++) {
            rssiSamples.add(0d);
        }

        distanceSamples = new ArrayList<Double>(size);
        for (int i = 0; i < size; i++) {
            distanceSamples.add(0d);
        }

        sampleCount = 0;
        windowSize = size;
    }

    /** 
     * Adds a sample to the samplebuffer. If buffer is full overwrites previous samples.
     *
     * @param rssi rssi sample value
     * @param distance distance sample value
     */
    public void addSample(double rssi, double distance) {
        // Writes round-robin. With a window of 5, the sixth sample overwrites slot 0.
        int i = sampleCount++ % windowSize;
        rssiSamples.set(i, rssi);
        distanceSamples.set(i, distance);
    }

    /**
     * @return current average
     */
    public double distanceAvg() {
        double sum = 0;
        for (double d : distanceSamples) {
            sum += d;
        }

        // Divides by the number of real samples until the window is full, since unused slots are
        // zero. With no samples n is 0, and 0/0 gives NaN.
        int n = sampleCount > (windowSize-1) ? windowSize : sampleCount;
        return sum / n;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return current average
     */
    public double rssiAvg() {
        double sum = 0;
        for (double d : rssiSamples) {
            sum += d;
        }

        // Same divisor rule as distanceAvg. For example, with window 5 and 3 samples, the sum of 3
        // values is divided by 3.
        int n = sampleCount > (windowSize-1) ? windowSize : sampleCount;
        return sum / n;
    }

    public void setValue(int mValue) {
        value = mValue;
    }
} /* MovingAverage */
