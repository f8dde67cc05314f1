// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.vast;

/** A companion banner shown beside a linear ad. */
public class CompanionView {
}
