/*
 * Receives the node that was clicked and the view it was clicked on.
 */
package playlist;

import android.view.View;

public interface NodeClickListener {
    void onNodeClick(FileNode fileNode, View view);
}
