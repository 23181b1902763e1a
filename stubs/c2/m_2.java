// Stand-in for the ads service's load error (not the real SDK).
package c2;

public class m_2 extends a_2 {
    public m_2(String message) {
        super(message);
    }
}
