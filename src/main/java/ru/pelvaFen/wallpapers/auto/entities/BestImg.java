package ru.pelvaFen.wallpapers.auto.entities;

/**
 * Information on an image from the server.
 */
public class BestImg {

    public String id;
    /** crop offset across the width, in percent */
    public int crop;
    /** address of the server to download the image from */
    public String domain;
    /** resolutions the image comes in, "1080x1920,720x1280" */
    public String res;
    /** tags, comma separated */
    public String name;
    /** the tags' language */
    public int lang;
    /** section: name and number */
    public String rzr;
    public int nrzr;
    public String user;
    public String license;
    public int likes;
    public int down;
    /** the image's colours, each "r,g,b" */
    public String[] colors;
    /** this user's vote, 0: not rated */
    public int vote;
    /** average rating */
    public float top;
    /** "yes": in favourites, "no": not */
    public String like;

    public String getId() {
        return id;
    }

    public int getCrop() {
        return crop;
    }

    public String getDomain() {
        return domain;
    }

    public String getRes() {
        return res;
    }

    public String getName() {
        return name;
    }

    public int getLang() {
        return lang;
    }

    public String getRzr() {
        return rzr;
    }

    public int getNrzr() {
        return nrzr;
    }

    public String getUser() {
        return user;
    }

    public String getLicense() {
        return license;
    }

    public int getLikes() {
        return likes;
    }

    public int getDown() {
        return down;
    }

    public String[] getColors() {
        return colors;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public boolean isLike() {
        return "yes".equalsIgnoreCase(like);
    }
}
