// Stand-in for Daum AdAM's ad error (ad service): the one error given here, no ad.
package net.daum.adam.publisher.impl;

public enum AdError {
	NO_AD
}
