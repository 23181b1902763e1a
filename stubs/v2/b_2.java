// Stand-in for the ads service's rewarded load callback (not the real SDK).
package v2;

public abstract class b_2 {
    public void a(c2.m_2 loadAdError) {
    }

    public void b(a_2 rewardedAd) {
    }
}
