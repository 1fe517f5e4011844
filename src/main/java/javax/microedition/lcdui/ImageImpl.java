package javax.microedition.lcdui;

/**
 * The UI back end's side of an image: the id of its surface.
 */
class ImageImpl {
    private int id;

    ImageImpl(int id) {
        this.id = id;
    }

    int getID() {
        return id;
    }
}
