package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK (an ad service is not rebuilt): the activity only
 * declares a field of this type.
 */
public class Chartboost
{
}
