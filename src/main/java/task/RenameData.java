package task;

/**
 * The item of a rename: where it is and where it goes.
 */
public interface RenameData extends OperationData {

    /** The path the item goes to. */
    String getNewName();

    default String getSourcePath() {
        return getName();
    }

    default String getTargetPath() {
        return getNewName();
    }
}
