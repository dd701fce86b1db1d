/*
 * Holds fixed string arrays of selectable options: durations, pain locations, pain qualities,
 * symptoms, aura symptoms, secondary causes, medications and triggers. Each is a plain String[],
 * the shape TagEditor takes as its list of available tags.
 */
package app.headache;

/*
 * The HeadacheData class contains static data.
 */
public abstract class HeadacheData {
    /**
     * Unlike the other arrays, these entries are identifier-style keys rather than readable
     * labels.
     */
    public static final String[] durations = new String[]{"ht_sub_1", "ht_sub_3", "ht_sub_6", "ht_sub_12"};

    /**
     * Location labels are upper-case, and one contains escaped double quotes, so the stored text
     * itself includes quote characters.
     */
    public static final String[] locations = new String[]{"BEHIND ONE EYE", "ONE SIDE OF HEAD", "BACK OF HEAD OR NECK", "SINUS", "TOP OF HEAD/\"HAIRBAND\"", "TEMPLES/TMJ"};

    public static final String[] qualities = new String[]{"pressing", "throbbing", "piercing", "boring", "burning", "dull", "generalized"};

    /**
     * Array order is not the order a TagEditor shows, since it sorts its copy of the tag list
     * case-insensitively before display.
     */
    public static final String[] symptoms = new String[]{"Phonophobia (sensitivity to sound)", "Photophobia (sensitivity to light)", "Hyperosmia (sensitivity to smell)", "Sweating", "Difficulty concentrating", "Blurred vision", "Loss of appetite", "Fatigue", "Irritability", "Insomnia/Difficulty sleeping", "Neck pain and stiffness", "Yawning", "Nausea/Vomiting", "Anxiety", "Food cravings", "Aphasia (difficulty speaking and reading)"};

    public static final String[] auraSymptoms = new String[]{"Paresthesia (prickling/numbness)", "Decrease in/loss of hearing", "Aphasia (difficulty speaking)", "Confusion", "Dizziness", "Vertigo (whirling/spinning)", "Scotomas (blind spots)", "Scintilla (seeing flashing lights)", "Total/partial loss of vision", "Fortification spectra (seeing zigzag patterns)", "Hallucinations"};

    public static final String[] secondaryCauses = new String[]{"Meningitis", "Encephalitis", "AIDS", "Pneumonia", "Acute Herpes Zoster", "Idiopathic Intracranial Hypertension (IIH)", "Hypertension", "Brain Tumor"};

    /**
     * Naproxen and Naproxen Sodium are separate entries, so a selection can hold both strings at
     * once.
     */
    public static final String[] medications = new String[]{"Ibuprofen", "Acetaminophen", "Aspirin", "Naproxen", "Excedrin", "Aleve", "Advil", "Tylenol", "Motrin", "Diclofenac", "Sumatriptan", "Rizatriptan", "Zolmitriptan", "Eletriptan", "Naproxen Sodium", "Indomethacin", "Topiramate", "Propranolol", "Ergotamine", "Amitriptyline"};

    public static final String[] triggers = new String[]{"Stress", "Lack of sleep", "Alcohol", "Lights and sounds"};
}
