package ru.pelvaFen.wallpapers.auto.entities;

/**
 * Информация о картинке с сервера.
 */
public class BestImg {

    public String id;
    /** сдвиг кадрирования по ширине, в процентах */
    public int crop;
    /** адрес сервера, с которого качать картинку */
    public String domain;
    /** разрешения, в которых есть картинка, "1080x1920,720x1280" */
    public String res;
    /** теги через запятую */
    public String name;
    /** язык тегов */
    public int lang;
    /** раздел: название и номер */
    public String rzr;
    public int nrzr;
    public String user;
    public String license;
    public int likes;
    public int down;
    /** цвета картинки, каждый "r,g,b" */
    public String[] colors;
    /** оценка этого пользователя, 0 - не оценивал */
    public int vote;
    /** средняя оценка */
    public float top;
    /** "yes" - в избранном, "no" - нет */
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
