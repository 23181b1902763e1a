// Stand-in for the ads service's interstitial load callback (not the real SDK).
package n2;

public abstract class b_2 {
    public void a(c2.m_2 loadAdError) {
    }

    public void b(a_2 interstitialAd) {
    }
}
