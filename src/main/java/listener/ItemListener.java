package listener;

/**
 * The per-item listener of a file operation task, under the name its media callers use.
 */
public interface ItemListener extends OperationItemListener {
}
