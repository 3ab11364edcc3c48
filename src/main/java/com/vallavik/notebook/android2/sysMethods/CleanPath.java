package com.vallavik.notebook.android2.sysMethods;

/**
 * Класс, убирающий из имени класса суффикс анонимного класса
 *
 */
public class CleanPath {
    /**
     * classname - название класса
     * setClassname, getClassname - методы доступа к classname
     */
    public String classname;

    /** Конструктор класса
     * @param clazz - текущий класс
     */
    public CleanPath(Class<? extends Object> clazz) {

        classname = clazz.getName();

        if (classname.indexOf("$1") > 0) {
            classname = classname.substring(0, classname.indexOf("$1"));
        }
    }

    /**
     * Метод для получения имени текущего класса
     * @return имя текущего класса
     */
    public String getClassname() {
        return classname;
    }

    /** Метод для назначения имени класса
     * @param classname - имя класса
     */
    public void setClassname(String classname) {
        this.classname = classname;
    }
}
