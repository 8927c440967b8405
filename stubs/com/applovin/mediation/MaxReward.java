// Stand-in for a MAX reward (an ad service, not rebuilt).
package com.applovin.mediation;

public class MaxReward {
}
