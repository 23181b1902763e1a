// Stand-in for the ads service's ad error (not the real SDK).
package c2;

public class a_2 {
    public final String message;

    public a_2(String message) {
        this.message = message;
    }
}
