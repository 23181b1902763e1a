// Stand-in for the ads service's initialisation status (not the real SDK).
package i2;

public class b_2 {
}
