/*
 * Holds a survey's id, name, reward and url in final fields. equals and hashCode both use all four
 * fields, so equal surveys hash alike and work as set elements or map keys.
 */
package app.model;

import java.util.Objects;

/**
 * One survey offered to the panelist; equal surveys have equal fields, so sets of them can be compared.
 */
public class Survey extends BaseModel {

    public final long id;
    public final String name;
    public final int reward;
    public final String url;

    public Survey(long id, String name, int reward, String url) {
        this.id = id;
        this.name = name;
        this.reward = reward;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and objects that are not surveys; an instance of a subclass can
        // still equal a Survey.
        if (!(o instanceof Survey))
            return false;
        Survey other = (Survey) o;
        return id == other.id && reward == other.reward && Objects.equals(name, other.name) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, reward, url);
    }

    @Override
    public String toString() {
        return "Survey(" + id + ", " + name + ", " + reward + ", " + url + ")";
    }
}
