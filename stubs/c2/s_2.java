// Stand-in for the ads service's reward listener (not the real SDK).
package c2;

public interface s_2 {
    void d(u2.a_2 rewardItem);
}
