// Stand-in for the permission helper library's callback (not the real library).
package b5;

import java.util.List;

public interface a_2 {
    void v(List<String> missingPermissions);
}
