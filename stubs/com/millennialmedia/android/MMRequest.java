// Stand-in for the Millennial Media ad request: an ad service, not rebuilt here.
package com.millennialmedia.android;

public class MMRequest {
}
