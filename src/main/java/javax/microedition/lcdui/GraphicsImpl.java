package javax.microedition.lcdui;

/**
 * The UI back end's side of a Graphics: the surface it draws on, its clip
 * and its ARGB colour.
 */
class GraphicsImpl {
    private int id;
    private short[] clip;
    private int color = 0xFF000000;

    GraphicsImpl(int id, short[] clip) {
        this.id = id;
        this.clip = clip;
    }

    int getID() {
        return id;
    }

    /**
     * The clip as x, y, width, height on the surface.
     */
    short[] getClip() {
        return clip;
    }

    void setColor(int argb) {
        color = argb;
    }

    int getColor() {
        return color;
    }
}
