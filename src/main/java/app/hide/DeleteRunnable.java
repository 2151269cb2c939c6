/*
 * Runs HiddenMediaManager.deleteMediaFiles with the context and items held by the listener that
 * created it.
 */
package app.hide;

class  DeleteRunnable implements Runnable {

    final  DeleteCompleteListener   listener;
    DeleteRunnable(DeleteCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        HiddenMediaManager.deleteMediaFiles(listener.context, listener.items);
    }
}
