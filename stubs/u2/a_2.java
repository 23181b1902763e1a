// Stand-in for the ads service's reward item (not the real SDK).
package u2;

public class a_2 {
}
