package rules;

/**
 * A rule attached to a feature (PersistableSettings.applyFeatureRule); the default one is empty.
 */
public class FeatureRule {
}
