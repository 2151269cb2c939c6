package task;

/**
 * The item of a rename: where it is and where it goes.
 */
public interface RenameData extends OperationData {

    String getSourcePath();

    String getTargetPath();
}
