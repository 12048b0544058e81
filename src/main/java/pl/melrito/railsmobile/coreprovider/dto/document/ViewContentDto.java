/*
 * Describes one view element as a tree node: a name and type, optional flags, a mask, a length, a
 * dictionary name, comments and a list of child nodes of the same type. Instances are made through
 * the nested builder, which takes name and type up front and collects the other values through
 * chained setters. Its build() hands the builder to the package-private constructor, which copies
 * every field across. After building, the object stays mutable through its own setters.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

import java.io.Serializable;
import java.util.List;

/**
 * Writing this object with Java serialization succeeds only if childViews and every node in it are
 * serializable; a List implementation that is not makes the write throw NotSerializableException.
 */
public class ViewContentDto implements Serializable {

    private String name;
    /**
     * Flags are boxed Boolean, so an option never set on the builder is null rather than false,
     * and using it directly in an if statement throws NullPointerException.
     */
    private Boolean isObligatory;
    private String type;
    private Boolean isSpecialCharacters;
    private String mask;
    private Integer fieldLength;
    private Boolean isFromDictionary;
    private String dictionaryName;
    private Boolean isEditable;
    private Boolean isVisible;
    private String comments;
    /**
     * Child nodes form the tree below this one; the field is null when the builder never got a
     * list, so code walking the tree must check for null.
     */
    private List<ViewContentDto> childViews;

    /**
     * Package-private, so code outside this package must go through ViewContentDtoBuilder.build().
     * It copies references, so the childViews list object is shared with the builder, not
     * duplicated.
     */
    ViewContentDto(ViewContentDtoBuilder viewContentDtoBuilder){
        this.name = viewContentDtoBuilder.name;
        this.isObligatory = viewContentDtoBuilder.isObligatory;
        this.type = viewContentDtoBuilder.type;
        this.isSpecialCharacters = viewContentDtoBuilder.isSpecialCharacters;
        this.mask = viewContentDtoBuilder.mask;
        this.fieldLength = viewContentDtoBuilder.fieldLength;
        this.isFromDictionary = viewContentDtoBuilder.isFromDictionary;
        this.dictionaryName = viewContentDtoBuilder.dictionaryName;
        this.isEditable = viewContentDtoBuilder.isEditable;
        this.isVisible = viewContentDtoBuilder.isVisible;
        this.comments = viewContentDtoBuilder.comments;
        this.childViews = viewContentDtoBuilder.childViews;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accessor names drop the "is" of the field name (getObligatory for isObligatory), and the
     * setters follow the same pattern.
     */
    public Boolean getObligatory() {
        return isObligatory;
    }

    public void setObligatory(Boolean obligatory) {
        isObligatory = obligatory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getSpecialCharacters() {
        return isSpecialCharacters;
    }

    public void setSpecialCharacters(Boolean specialCharacters) {
        isSpecialCharacters = specialCharacters;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public Integer getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(Integer fieldLength) {
        this.fieldLength = fieldLength;
    }

    public Boolean getFromDictionary() {
        return isFromDictionary;
    }

    public void setFromDictionary(Boolean fromDictionary) {
        isFromDictionary = fromDictionary;
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    public void setDictionaryName(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    public Boolean getEditable() {
        return isEditable;
    }

    public void setEditable(Boolean editable) {
        isEditable = editable;
    }

    public Boolean getVisible() {
        return isVisible;
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<ViewContentDto> getChildViews() {
        return childViews;
    }

    public void setChildViews(List<ViewContentDto> childViews) {
        this.childViews = childViews;
    }

    /**
     * Each setter stores its value and returns the same builder so calls chain; for example new
     * ViewContentDtoBuilder("code", "text").setObligatory(true).setFieldLength(10).build() gives a
     * node with those four values set and every other field null.
     */
    public static class ViewContentDtoBuilder {

        String name;
        Boolean isObligatory;
        String type;
        Boolean isSpecialCharacters;
        String mask;
        Integer fieldLength;
        Boolean isFromDictionary;
        String dictionaryName;
        Boolean isEditable;
        Boolean isVisible;
        String comments;
        List<ViewContentDto> childViews;

        /**
         * Can be called more than once; each call makes a new ViewContentDto, but all of them
         * share the builder's childViews list, so changing that list changes every node built from
         * it.
         */
        public ViewContentDto build(){
            return new ViewContentDto(this);
        }

        /**
         * Name and type are the only values the builder requires; nothing checks them for null or
         * empty.
         */
        public ViewContentDtoBuilder(String name, String type){
            this.name = name;
            this.type = type;
        }

        public ViewContentDtoBuilder setObligatory(Boolean obligatory) {
            isObligatory = obligatory;
            return this;
        }

        public ViewContentDtoBuilder setSpecialCharacters(Boolean specialCharacters) {
            isSpecialCharacters = specialCharacters;
            return this;
        }

        public ViewContentDtoBuilder setMask(String mask) {
            this.mask = mask;
            return this;
        }

        public ViewContentDtoBuilder setFieldLength(Integer fieldLength) {
            this.fieldLength = fieldLength;
            return this;
        }

        public ViewContentDtoBuilder setFromDictionary(Boolean fromDictionary) {
            isFromDictionary = fromDictionary;
            return this;
        }

        public ViewContentDtoBuilder setDictionaryName(String dictionaryName) {
            this.dictionaryName = dictionaryName;
            return this;
        }

        public ViewContentDtoBuilder setEditable(Boolean editable) {
            isEditable = editable;
            return this;
        }

        public ViewContentDtoBuilder setVisible(Boolean visible) {
            isVisible = visible;
            return this;
        }

        public ViewContentDtoBuilder setComments(String comments) {
            this.comments = comments;
            return this;
        }

        /**
         * Keeps the caller's list itself, so elements added to that list later also appear in
         * nodes already built.
         */
        public ViewContentDtoBuilder setChildViews(List<ViewContentDto> childViews) {
            this.childViews = childViews;
            return this;
        }
    }
}
