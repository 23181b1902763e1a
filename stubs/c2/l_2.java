// Stand-in for the ads service's full-screen content callback (not the real SDK):
// b() dismissed, c(error) failed to show, e() shown.
package c2;

public abstract class l_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
