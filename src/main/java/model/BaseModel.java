package model;

/**
 * The model type the players' base takes; they keep no data of their own in it.
 */
public class BaseModel {
}
