// Stand-in for the ads service's initialisation listener (not the real SDK).
package i2;

public interface c_2 {
    void a(b_2 initializationStatus);
}
