package app.base;

import app.callback.ResultCallback;

/**
 * Adds no members of its own; everything comes from ResultCallback.
 */
public abstract class BaseModel extends ResultCallback {
    // 自定义 Model 基类
}
