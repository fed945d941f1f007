// Stand-in for com.google.ads.Ad (legacy AdMob SDK): an ad that AdListener callbacks are about.
package com.google.ads;

public interface Ad {
}
