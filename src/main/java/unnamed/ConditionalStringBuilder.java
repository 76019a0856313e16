/*
 * Joins, in insertion order, only those text fragments whose paired boolean preference reads true
 * through the owner's loadPreference.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConditionalStringBuilder {
    final BackupOptions owner;

    private List<String> conditions, objects;

    ConditionalStringBuilder(BackupOptions owner) {
        this.owner = owner;
        this.conditions = new ArrayList<String>();
        this.objects = new ArrayList<String>();
    }

    final ConditionalStringBuilder add(String condition, String object){
        this.conditions.add(condition);
        this.objects.add(object);
        return this;
    }

    public String build(){
        filterByConditions();
        StringBuilder sb = new StringBuilder();
        for (String object : this.objects) {
            sb.append(object);
        }
        return sb.toString();
    }

    /**
     * Steps through the keys and the fragments in parallel and removes a fragment when its key
     * reads false or is missing. This relies on add keeping both lists the same length. For
     * example, keys a=true and b=false with fragments "x" and "y" leave only "x".
     */
    private void filterByConditions(){
        Iterator<String> it = this.objects.iterator();
        for (String condition : this.conditions) {
            if (!owner.loadPreference(condition, Boolean.class)){
                it.next();
                it.remove();
            } else {
                it.next();
            }
        }
    }
}
